/*
 * Shows a paged tutorial: one string per page comes from a resource array, and a matching numbered
 * PNG comes from the assets folder. Both are handed to an inner pager adapter that inflates each
 * page on demand. The next and skip buttons and a page-change listener keep the page counter and
 * button labels in step with the pager. The size of the text array alone fixes the page count.
 */
package com.pa.modelreleaseapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pa.modelreleaseapp.helpers.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the resource array. The click and page listeners read its size to
     * detect the last page.
     */
    private ArrayList<String> tutorialTexts = new ArrayList<>();
    private TextView skipButton;
    private TextView nextButton;
    private TextView pageCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        skipButton = (TextView) findViewById(R.id.skip_button);
        nextButton = (TextView) findViewById(R.id.next_button);
        pageCounter = (TextView) findViewById(R.id.page_counter);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        // Keeps one neighbouring page on each side alive, so the adapter is asked to destroy and
        // re-create pages further away.
        viewPager.setOffscreenPageLimit(1);

        // Each text gets one bitmap slot. Images 1.png to N.png are therefore expected for N
        // texts.
        tutorialTexts = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.tutorial_texts)));
        int drawablesLen = tutorialTexts.size();
        Bitmap[] pageDrawables = new Bitmap[drawablesLen];

        // tutorial images are numbered from 1 in the assets folder
        for(int i=1; i < drawablesLen+1; i++) {
            try {
                // A failed load only prints the trace and leaves the slot null, so that page is
                // shown without an image.
                pageDrawables[i-1] = AppUtils.loadBitmap(this, "tutorial/"+i+".png", 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        viewPager.setAdapter(new TutorialPagerAdapter(pageDrawables, tutorialTexts));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 4 texts, index 3 is the last page, so next closes the activity there
                // instead of advancing.
                if(viewPager.getCurrentItem() == tutorialTexts.size()-1) {
                    finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is one-based: position 2 of 5 pages reads "3/5".
                pageCounter.setText(String.format("%s/%s", position+1, tutorialTexts.size()));
                // On the last page, next is relabelled as finish and skip is hidden. INVISIBLE
                // still reserves its layout space, so the buttons don't shift.
                if(position == tutorialTexts.size()-1) {
                    nextButton.setText(getString(R.string.finish));
                    skipButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setText(getString(R.string.next));
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // The listener only reacts to page changes, so the counter for the starting page is set
        // here.
        pageCounter.setText(String.format("%s/%s", 1, tutorialTexts.size()));
    }

    /**
     * Uses each inflated page view itself as the key object, which is why destroyItem and
     * isViewFromObject work with the view directly.
     */
    private class TutorialPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Bitmap[] pageBitmaps;
        private ArrayList<String> pageTexts;

        TutorialPagerAdapter(Bitmap[] pageBitmaps, ArrayList<String> pageTexts) {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.pageBitmaps = pageBitmaps;
            this.pageTexts = pageTexts;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem added, so removing it undoes that add.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pageTexts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = inflater.inflate(R.layout.tutorial_page, container, false);
            LinearLayout pageLayout = (LinearLayout) pageView.findViewById(R.id.tutorial_page);
            TextView pageText = (TextView) pageView.findViewById(R.id.tutorial_page_text);
            ImageView pageImage = (ImageView) pageView.findViewById(R.id.tutorial_page_image);
            pageText.setText(pageTexts.get(position));
            pageImage.setImageBitmap(pageBitmaps[position]);
            // Page 0 keeps the layout's own colours. Odd positions get colorPrimaryDark and even
            // positions from 2 get darkColorPrimary, both with white text.
            if(position > 0) {
                if(position % 2 == 1) {
                    pageLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(TutorialActivity.this, R.color.colorPrimaryDark));
                } else {
                    pageLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(TutorialActivity.this, R.color.darkColorPrimary));
                }
                pageText.setTextColor(Color.WHITE);
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison holds because instantiateItem returns the same view it adds to
            // the container.
            return view == object;
        }
    }
}
