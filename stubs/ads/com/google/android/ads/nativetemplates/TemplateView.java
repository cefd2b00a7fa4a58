/*
 * Stand-in for the native templates' TemplateView (not served here): a plain view that layouts
 * can hold. No native ad ever arrives, so it stays empty.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import e.g.b.b.a.a0.b;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(e.g.b.a.a.a styles) {
        if (styles.a != null) {
            setBackground(styles.a);
        }
    }

    /**
     * Empty here; the real TemplateView fills its views from the ad.
     */
    public void setNativeAd(b nativeAd) {
    }
}
