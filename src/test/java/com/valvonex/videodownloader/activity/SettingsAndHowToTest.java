/*
 * Drives the settings and how-to screens from the home activity the way a user would, then checks
 * what they leave behind. The settings test opens SettingsActivity from the menu and changes the
 * engine, the Wi-Fi switch and the download folder. It then reads the stored preferences and ends
 * with a home search that must use the chosen engine. The how-to test walks the pager pages with
 * their Next buttons and checks that home keeps its how-to button hidden on later starts.
 * chooseLocation is also called by VideoPlayerActivityTest to change the save folder.
 */
package com.valvonex.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.valvonex.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.browser.BrowserFragment;
import app.browser.BrowserNavigationTest;
import app.browser.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHowToTest {

    /**
     * Depth-first search of a view tree: returns the view itself if it is an EditText, otherwise
     * the first EditText among its descendants in child order, or null when there is none.
     */
    static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Types the path into the download location dialog and saves it. */
    static void chooseLocation(SettingsActivity settings, String path) {
        // The click must open the dialog before getLatestDialog is read, or an older dialog would
        // be returned.
        settings.findViewById(R.id.ll_download_location).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // editTextIn returns null when the dialog holds no text field, so such a dialog fails this
        // line with a NullPointerException.
        editTextIn(dialog.getWindow().getDecorView()).setText(path);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the positive button posted, so callers can read the
        // stored location or the latest toast right after this returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsFromTheMenuAreStoredAndTheSearchUsesTheEngine() throws Exception {
        HomeActivity home = HomeScreenTest.startHome();
        BrowserNavigationTest.choose(home, HomeActivity.moreButton, R.id.action_setting);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // Google is checked before anything is touched, so it is the default the final search must
        // move away from.
        assertEquals(R.id.rb_google, settings.searchEngineGroup.getCheckedRadioButtonId());

        settings.findViewById(R.id.rb_duckduckgo).performClick();
        settings.findViewById(R.id.switch_wifi_only).performClick();
        // "Videos" does not exist yet under the files dir; the isDirectory assertion below shows
        // that saving the location creates it.
        File folder = new File(settings.getFilesDir(), "Videos");
        chooseLocation(settings, folder.getPath());
        assertTrue(folder.isDirectory());
        assertEquals(folder.getAbsolutePath(), ((TextView) settings.findViewById(R.id.tv_download_location)).getText().toString());

        // Reads the preference file through home rather than the settings screen, showing the
        // values are written where other activities read them.
        SharedPreferences stored = home.getSharedPreferences("AllDownloder", Context.MODE_PRIVATE);
        assertEquals("DuckDuckGo", stored.getString("selected_search_engine", null));
        assertTrue(stored.getBoolean("download_over_wifi", false));
        assertEquals(folder.getAbsolutePath(), stored.getString("download_location", null));

        // A path that can't be a folder is refused and the stored one kept.
        File plain = new File(settings.getFilesDir(), "plain");
        // createNewFile makes "plain" an ordinary file, so "plain/sub" has a file as its parent
        // and no directory can be made there.
        assertTrue(plain.createNewFile());
        chooseLocation(settings, plain.getPath() + "/sub");
        assertEquals(settings.getString(R.string.settings_folder_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(folder.getAbsolutePath(), stored.getString("download_location", null));

        settings.findViewById(R.id.img_back).performClick();
        assertTrue(settings.isFinishing());
        BrowserNavigationTest.search(home, "red cats");
        // The space in the query is sent as %20, e.g. "red cats" becomes q=red%20cats on the
        // DuckDuckGo search URL.
        assertEquals("https://duckduckgo.com/?q=red%20cats", shadowOf(BrowserFragment.webView).getLastLoadedUrl());
    }

    /**
     * Finds the page whose title text equals title, looking only at pages the pager currently
     * holds as children; it returns null for a page not attached, so callers look up the current
     * page or one near it.
     */
    static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.title_textView)).getText().toString().equals(title)) return page;
        }
        return null;
    }

    @Test
    public void howToOpensFromHomeAndNextWalksThroughToTheEnd() {
        HomeActivity home = HomeScreenTest.startHome();
        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertEquals(View.VISIBLE, homeFragment.howToButton.getVisibility());
        homeFragment.howToButton.performClick();
        assertEquals(View.GONE, homeFragment.howToButton.getVisibility());
        // The click hides the button and records the how-to as seen: d.v.t.J must return 1 for
        // this key, with -1 passed as the fallback.
        assertEquals(1, d.v.t.J("FIRST_TIME_HOW_TO", -1));

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(HowToUseActivity.class.getName(), opened.getComponent().getClassName());
        HowToUseActivity howTo = Robolectric.buildActivity(HowToUseActivity.class, opened).setup().get();
        // Idling lets the pager attach its pages before page() searches its children.
        ShadowLooper.idleMainLooper();
        ViewPager pager = HowToUseActivity.viewPager;
        int[] steps = {R.string.how_to_step_open, R.string.how_to_step_download, R.string.how_to_step_quality};
        Set<Integer> numberColors = new HashSet<>();
        for (int i = 0; i < steps.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            View step = page(pager, howTo.getString(steps[i]));
            Bitmap number = ((BitmapDrawable) ((ImageView) step.findViewById(R.id.number_imageView)).getDrawable()).getBitmap();
            // One pixel per step, four pixels in and halfway down the number image, is kept; three
            // distinct colours at the end show each step draws its number differently.
            numberColors.add(number.getPixel(4, number.getHeight() / 2));
            // Only the last of the three steps, index 2, says "GOT IT"; the others say "Next".
            assertEquals(i == 2 ? "GOT IT" : "Next", ((TextView) step.findViewById(R.id.next_button)).getText().toString());
            assertFalse(howTo.isFinishing());
            step.findViewById(R.id.next_button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // After the last click the pager stays on index 2 and the activity finishes instead of
        // moving on.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(howTo.isFinishing());
        assertEquals(3, numberColors.size());

        // The close button also ends the pages, and home keeps the how-to button hidden.
        howTo = Robolectric.buildActivity(HowToUseActivity.class, opened).setup().get();
        // Rebuilding from the same intent gives a fresh activity on its first page, whose close
        // button must finish it without walking the steps.
        page(HowToUseActivity.viewPager, howTo.getString(R.string.how_to_step_open)).findViewById(R.id.close_button).performClick();
        assertTrue(howTo.isFinishing());
        // A new home start reads the recorded state, so the button stays hidden on a home that was
        // never clicked.
        homeFragment = (HomeFragment) HomeScreenTest.startHome().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertEquals(View.GONE, homeFragment.howToButton.getVisibility());
    }
}
