/*
 * Feeds a ViewPager one page per Slide, inflating each page on demand with the slide's number
 * image, title and main image. The listener is cast to HowToUseActivity. The close button and the
 * last page's button finish that activity. On every other page the button moves the pager through
 * the activity's static viewPager and currentPage. No pager state is saved or restored.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HowToUseActivity;

import app.model.Slide;
import app.network.PagerListener;

import java.util.ArrayList;

public class HowToUsePagerAdapter extends PagerAdapter {
    public LayoutInflater inflater;
    public PagerListener listener;
    public ArrayList<Slide> slides;

    public HowToUsePagerAdapter(Context context, ArrayList<Slide> slides, PagerListener listener) {
        this.slides = slides;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    public int getCount() {
        return this.slides.size();
    }

    /**
     * instantiateItem returns the page view itself as the key, so a page matches only its own
     * view.
     */
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    public Parcelable saveState() {
        return null;
    }

    public Object instantiateItem(ViewGroup viewGroup, final int i) {
        View page = this.inflater.inflate(R.layout.slidingimages_layout, viewGroup, false);
        ((ImageButton) page.findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((HowToUseActivity) listener).finish();
            }
        });
        ((ImageView) page.findViewById(R.id.number_imageView)).setImageResource(slides.get(i).numberImage);
        ((TextView) page.findViewById(R.id.title_textView)).setText(slides.get(i).title);
        ((ImageView) page.findViewById(R.id.main_imageView)).setImageResource(slides.get(i).mainImage);
        Button button = (Button) page.findViewById(R.id.next_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (i == slides.size() - 1) {
                    ((HowToUseActivity) listener).finish();
                    return;
                }
                // currentPage is passed before it is incremented: with currentPage 2 the pager
                // goes to item 2 and currentPage becomes 3. When currentPage equals lastPage it is
                // first reset, so the pager goes to item 0 and currentPage becomes 1.
                HowToUseActivity howToUseActivity = (HowToUseActivity) listener;
                if (howToUseActivity == null) {
                    // throw null raises a NullPointerException, so a missing listener fails here.
                    throw null;
                } else if (howToUseActivity.currentPage == HowToUseActivity.lastPage) {
                    HowToUseActivity.currentPage = 0;
                    HowToUseActivity.viewPager.setCurrentItem(HowToUseActivity.currentPage++, true);
                } else {
                    HowToUseActivity.viewPager.setCurrentItem(HowToUseActivity.currentPage++, true);
                }
            }
        });
        // Each page is inflated fresh, so only the last one gets the "GOT IT" label and the other
        // pages need no reset.
        if (i == slides.size() - 1) {
            button.setText("GOT IT");
        }
        viewGroup.addView(page, 0);
        return page;
    }
}
