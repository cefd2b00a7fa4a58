/*
 * Mostly stateless helpers, apart from one static progress dialog shared by showProgress and
 * hideProgress. At most one dialog is tracked, and opening a new one closes the old one first. The
 * rest wrap single platform calls: clipboard, share choosers, hiding the keyboard, checking and
 * requesting WRITE_EXTERNAL_STORAGE, and an AlertDialog whose positive button runs a
 * ConfirmCallback through ConfirmClickListener.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Small UI helpers the screens share: the progress dialog, clipboard, sharing, the keyboard, the
 * storage permission and the confirm dialog.
 */
public class AdUtils {

    /**
     * Holds the dialog showProgress opened, or null; being static, it is shared by every screen.
     */
    public static ProgressDialog progressDialog;

    /**
     * Runs when the confirm dialog's positive button is pressed.
     */
    public interface ConfirmCallback {
        void run();
    }

    public static void showProgress(Activity activity, String message) {
        // Closes any earlier dialog first so it is not left showing untracked.
        hideProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        // Back presses and outside taps leave the dialog open, so only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the dialog showProgress opened, if one is open.
     */
    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Nulled even when not showing, so a dialog dismissed some other way is not kept.
        progressDialog = null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip with plain text labelled "link".
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    /**
     * Offers the text to other apps; the subject (may be null) also titles the chooser.
     */
    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lists every app that accepts a text/plain send.
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Offers the file to other apps through the app's FileProvider.
     */
    public static void shareFile(Activity activity, String path) {
        File file = new File(path);
        // getUriForFile throws IllegalArgumentException for a file outside the paths this provider
        // authority is set up to share.
        Uri uri = FileProvider.getUriForFile(activity, "com.valvonex.videodownloader.provider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(d.v.t.I(file).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to this content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null chooser title lets the system use its default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean hasStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when storage may be written; otherwise asks for the permission and gives false.
     */
    public static boolean canProceed(Activity activity) {
        if (hasStoragePermission(activity)) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult with request code
        // 101, so false here means not yet granted, not denied.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        return false;
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String positiveText, ConfirmCallback callback) {
        // The negative button has no listener and only closes the dialog; the positive one runs
        // the callback and then closes.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new ConfirmClickListener(callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Ads are a stand-in (stubs/ads) in which no ad ever loads, so there is never a banner to show.
     */
    public static void showBannerAd(Activity activity) {
        // Only logs; the activity is not touched.
        Log.d("TAG", "The banner wasn't loaded.");
    }
}
