package app.browser;

import android.view.View;

import com.valvonex.videodownloader.R;
import com.google.android.ads.nativetemplates.TemplateView;

public class AdTemplateListener implements e.g.b.b.a.a0.b.c_2 {

    public final PasteLinkFragment owner;
    public final View rootView;

    public AdTemplateListener(PasteLinkFragment pasteLinkFragment, View view) {
        this.owner = pasteLinkFragment;
        this.rootView = view;
    }

    @Override
    public void a(e.g.b.b.a.a0.b nativeAd) {
        // Same pattern as the home listener, but with no context checks or styling. The ad is
        // shown while the fragment is not detached; otherwise a() is called on it.
        if (!owner.isDetached()) {
            TemplateView template = rootView.findViewById(R.id.my_template_4);
            template.setNativeAd(nativeAd);
        } else {
            nativeAd.a();
        }
    }
}
