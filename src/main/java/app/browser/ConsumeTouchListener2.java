/*
 * Returns true for every touch, consuming it so the view's own touch handling never runs.
 */
package app.browser;

import android.view.MotionEvent;
import android.view.View;

public class ConsumeTouchListener2 implements View.OnTouchListener {

    public ConsumeTouchListener2(BrowserFragment browserFragment) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
