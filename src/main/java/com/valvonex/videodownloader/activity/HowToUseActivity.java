/*
 * Shows three fixed walkthrough slides in a ViewPager. The pager and page counters live in static
 * fields that each onCreate resets, for HowToUsePagerAdapter. The activity passes itself both as
 * the adapter's context and as its PagerListener.
 */
package com.valvonex.videodownloader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.valvonex.videodownloader.R;

import app.model.Slide;
import app.network.PagerListener;
import app.ui.adapter.HowToUsePagerAdapter;

import java.util.ArrayList;

/**
 * The how-to walkthrough: one pager page per step. The pages' close button, and next on the last
 * page, finish the activity.
 */
public class HowToUseActivity extends AppCompatActivity implements PagerListener {
    /**
     * Static because the pager adapter reaches them through the class. currentPage is the page the
     * next button moves to, one past the page shown; lastPage is one past the last page, where
     * next starts over from the first.
     */
    public static int currentPage;
    /**
     * Set to the slide count, 3 here, so currentPage equals lastPage exactly when the last page,
     * index 2, is shown.
     */
    public static int lastPage;
    public static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);

        ArrayList<Slide> slides = new ArrayList<>();
        // Each Slide pairs a step drawable, a localized title and a main drawable, in pager order.
        slides.add(new Slide(R.drawable.how_to_step1, getString(R.string.how_to_step_open), R.drawable.icon_place_holder));
        slides.add(new Slide(R.drawable.how_to_step2, getString(R.string.how_to_step_download), R.drawable.ic_download));
        slides.add(new Slide(R.drawable.how_to_step3, getString(R.string.how_to_step_quality), R.drawable.ic_checked));

        // The static pager is assigned before the adapter is attached.
        viewPager = findViewById(R.id.how_to_viewPager);
        viewPager.setAdapter(new HowToUsePagerAdapter(this, slides, this));
        // ViewPager does not call onPageSelected for the first page shown, so the counter starts
        // here at 1, page 0 plus one.
        currentPage = 1;
        lastPage = slides.size();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stays one ahead of the selected index: selecting page 1 stores 2.
                currentPage = position + 1;
            }
        });
    }
}
