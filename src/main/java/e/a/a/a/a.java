/*
 * Compares the view's whole current text with equals, so case and spacing must match and a null
 * text argument gives false.
 */
package e.a.a.a;

import android.widget.TextView;

/**
 * Text checks on views.
 */
public class a {

    /**
     * Whether the view shows exactly the given text (PasteLinkFragment's test of the site label).
     */
    public static boolean z(TextView textView, String text) {
        return textView.getText().toString().equals(text);
    }
}
