package app.browser;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.valvonex.videodownloader.R;
import com.google.android.ads.nativetemplates.TemplateView;

public class NativeAdLoadedListener implements e.g.b.b.a.a0.b.c_2 {

    public final HomeFragment owner;
    public final View rootView;

    public NativeAdLoadedListener(HomeFragment homeFragment, View view) {
        owner = homeFragment;
        rootView = view;
    }

    @Override
    public void a(e.g.b.b.a.a0.b nativeAd) {
        // When the fragment is detached the ad is not displayed, and a() is called on it instead.
        // Otherwise it is displayed only if getActivity() is non-null and isAdded() holds, with a
        // white background style.
        if (!owner.isDetached()){
            if (owner.getActivity() != null && owner.isAdded()) {
                ColorDrawable drawable = new ColorDrawable(owner.getResources().getColor(R.color.gnt_white));
                e.g.b.a.a.a styles = new e.g.b.a.a.a();
                styles.a = drawable;
                TemplateView template = rootView.findViewById(R.id.my_template);
                template.setStyles(styles);
                template.setNativeAd(nativeAd);
            }
        }
        else
        {
            nativeAd.a();
        }
    }
}
