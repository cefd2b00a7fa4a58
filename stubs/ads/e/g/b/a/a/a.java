/*
 * Stand-in for the native templates' style class NativeTemplateStyle (not served here): a is the
 * main background colour.
 */
package e.g.b.a.a;

import android.graphics.drawable.ColorDrawable;

public class a {
    public ColorDrawable a;
}
