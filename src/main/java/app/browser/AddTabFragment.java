/*
 * Shows a two-page pager of normal and private tab lists while hiding the activity's shared top,
 * search and bottom bars. onViewCreated must run before any click, since it fills the view fields
 * and sets the adapter. Back pops this screen off the back stack and restores the bars according
 * to the fragment then on top. Add inserts a home tab into the database of the current page's
 * fragment and reloads that page's list.
 */
package app.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.google.android.material.tabs.TabLayout;

public class AddTabFragment extends Fragment implements View.OnClickListener {
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ImageView backButton;
    public LinearLayout addTabButton;

    // Inflates the add-tab layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_tab, container, false);
    }

    // Sets up the tab pager once the view exists.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These bars are static views of the activity; they stay hidden until the back button
        // restores them.
        HomeActivity.bottomLayout.setVisibility(View.GONE);
        HomeActivity.topLayout.setVisibility(View.GONE);
        HomeActivity.searchLayout.setVisibility(View.GONE);
        viewPager = view.findViewById(R.id.pager);
        addTabButton = view.findViewById(R.id.ll_add_tab);
        backButton = view.findViewById(R.id.img_back);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With two pages and a limit of 1, the page that is not current is kept too, so both page
        // fragments exist when onClick reads child fragments 0 and 1.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        backButton.setOnClickListener(this);
        addTabButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Pops the back stack up to and including this fragment.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The pop only works if this fragment's transaction was added under its class name;
            // entries above it go too, because of POP_BACK_STACK_INCLUSIVE.
            String name = AddTabFragment.class.getName();
            fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Over a browser, only the bottom bar returns and the previous button is tinted black;
            // otherwise the title is reset and all three bars return, with a dark gray tint.
            if (HomeActivity.getTopFragment(getActivity()) instanceof BrowserFragment) {
                HomeActivity.bottomLayout.setVisibility(View.VISIBLE);
                HomeActivity.searchLayout.setVisibility(View.GONE);
                HomeActivity.topLayout.setVisibility(View.GONE);
                HomeActivity.previousButton.setColorFilter(getResources().getColor(android.R.color.black));
            } else {
                HomeActivity.homeTitle.setText(getResources().getString(R.string.downloader));
                HomeActivity.searchLayout.setVisibility(View.VISIBLE);
                HomeActivity.topLayout.setVisibility(View.VISIBLE);
                HomeActivity.bottomLayout.setVisibility(View.VISIBLE);
                HomeActivity.previousButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
            }
        } else if (v.getId() == addTabButton.getId()) {
            // Page 0 is the normal list, page 1 the private one; the casts depend on child
            // fragment 0 being the TabFragment and 1 the PrivateTabFragment, or they throw
            // ClassCastException.
            if (viewPager.getCurrentItem() == 0) {
                TabFragment normalTabFragment = (TabFragment) getChildFragmentManager().getFragments().get(0);
                normalTabFragment.database.addHomeTab();
                normalTabFragment.loadTabs();
            } else {
                PrivateTabFragment privateTabFragment = (PrivateTabFragment) getChildFragmentManager().getFragments().get(1);
                privateTabFragment.database.addPrivateHomeTab();
                privateTabFragment.loadTabs();
            }
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            // Only the page on screen is moved to the resumed state; the other stays started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        // Page fragment for the normal and private tab pages, in the same order as the titles.
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the private page; since getCount is 2, only 0 and 1
            // are asked for.
            if (position == 0) {
                return new TabFragment();
            }
            return new PrivateTabFragment();
        }

        // Page title for the normal and private tab pages.
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return AddTabFragment.this.getResources().getString(R.string.tab);
            } else if (position == 1) {
                return AddTabFragment.this.getResources().getString(R.string.private_tab);
            }
            // Not reached while getCount returns 2.
            return null;
        }

        // Number of pages.
        @Override
        public int getCount() {
            return 2;
        }
    }
}
