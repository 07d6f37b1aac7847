/*
 * Shows a three-page swipeable introduction, with a row of radio buttons marking the current page.
 * The pages are built once in code and kept in a list that the adapter hands straight to the
 * ViewPager. The last page carries a join button. Tapping it opens MainActivity, closes the guide
 * and records in the "keyu_sp" preferences that the app has been opened before. This file clears
 * that flag only through the button.
 */
package cn.evnonex.keyu.activites;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<View> pages;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        radioGroup = findViewById(R.id.rg);
        initPages();
        setupPageListener();
    }

    private void setupPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page index maps directly to radio child index, so the RadioGroup needs at least
                // as many children as there are pages; for example, swiping to page 2 checks the
                // third child.
                radioGroup.check(radioGroup.getChildAt(position).getId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initPages() {
        pages = new ArrayList<>();
        // Pages 0 and 1 are plain full-screen images; page 2 is a FrameLayout that layers the join
        // button over its image.
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                FrameLayout frameLayout=new FrameLayout(GuideActivity.this);
                // -1 is MATCH_PARENT, so each page fills the pager.
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                imageView.setImageResource(R.drawable.yl_guide2);
                imageView.setBackgroundColor(Color.WHITE);
                frameLayout.addView(imageView);
                Button button = new Button(this);
                button.setText("马上加入");
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.login_btnbg);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        finish();
                        // commit() writes synchronously, so the flag is stored before this click
                        // handler returns, even though finish() has already been called.
                        getSharedPreferences("keyu_sp", MODE_PRIVATE).edit().putBoolean("appIsFirstOpen", false).commit();
                    }
                });
                FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The button sits centred horizontally, 50 dp above the bottom edge, converted to
                // pixels for the current screen.
                fparams.setMargins(0, 0, 0, DensityUtils.dp2px(this, 50.0F));
                fparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                button.setLayoutParams(fparams);
                frameLayout.addView(button);
                pages.add(frameLayout);
            } else {
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                if (i == 0) {
                    imageView.setImageResource(R.drawable.yl_guide0);
                } else if (i == 1) {
                    imageView.setImageResource(R.drawable.yl_guide1);
                }
                imageView.setBackgroundColor(Color.WHITE);
                pages.add(imageView);
            }
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pages.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                // The list is filled once in initPages, so this is always 3.
                return pages.size();
            }
        });
    }
}
