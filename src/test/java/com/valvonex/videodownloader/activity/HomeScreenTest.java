package com.valvonex.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the manifest's providers and Application (TestDemoApplication),
 * then its launcher activity, begun behind HomeActivity's package check. Also the README's start
 * command: it saves a picture of the home screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /** The launcher as the package check accepts it: running under the name the activity joins. */
    public static class CheckedHomeActivity extends HomeActivity {
        @Override
        public String getPackageName() {
            return packagePrefix + packageMiddle + packageSuffix;
        }
    }

    public static CheckedHomeActivity startHome() {
        CheckedHomeActivity activity = Robolectric.buildActivity(CheckedHomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void homeScreenStartsAndShowsItsSiteShortcuts() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);

        CheckedHomeActivity activity = startHome();
        RecyclerView grid = activity.findViewById(R.id.recycler_home_item);
        assertTrue(grid.getAdapter().getItemCount() >= 8);
        TextView first = grid.getChildAt(0).findViewById(R.id.txt_site_name);
        assertEquals("Facebook", first.getText().toString());

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen picture: " + png);
    }
}
