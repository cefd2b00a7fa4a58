/*
 * Opens HowToUseActivity, hides the home screen's how-to button, and passes 1 with key
 * FIRST_TIME_HOW_TO to d.v.t.l0; HomeFragment shows that button only when d.v.t.J gives 0 for that
 * key.
 */
package app.browser;

import android.content.Intent;
import android.view.View;

import com.valvonex.videodownloader.activity.HowToUseActivity;

public class HowToUseClickListener implements View.OnClickListener {

    public final HomeFragment owner;

    public HowToUseClickListener(HomeFragment homeFragment) {
        owner = homeFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getContext(), HowToUseActivity.class);
        owner.getActivity().startActivity(intent);
        owner.howToButton.setVisibility(View.GONE);
        d.v.t.l0("FIRST_TIME_HOW_TO", 1);
    }
}
