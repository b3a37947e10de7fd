/*
 * Shows two feed lists (recent and cumulative Top100) in a two-page ViewPager with two text tabs
 * above it. Taps on a tab and swipes of the pager both go through selectPage, which recolors the
 * tabs and sets the tip text. An optional "storyid" extra is handed to both fragments. A tip view
 * appears while either list scrolls and hides when it goes idle, through listeners set statically
 * on the fragment classes.
 */
package com.branetix.extramessage.bili.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseFragmentActivity;
import com.branetix.extramessage.bili.module.fragment.FeedRankingFragment;
import com.branetix.extramessage.bili.module.fragment.FeedRecentlyFragment;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RankFeedActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Source-only marker with no members: it documents that a page is 0 or 1, but nothing checks
     * the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SelectPage {

    }

    private ImageView backButton;

    private TextView recentlyTab;
    private TextView rankingTab;
    private TextView tipView;
    private ViewPager viewPager;

    private FeedPagerAdapter pagerAdapter;

    private FeedRecentlyFragment recentlyFragment;
    private FeedRankingFragment rankingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_feed);

        backButton = (ImageView) findViewById(R.id.iv_left);
        recentlyTab = (TextView) findViewById(R.id.tv_feed_recently);
        rankingTab = (TextView) findViewById(R.id.tv_feed_ranking);
        tipView = (TextView) findViewById(R.id.tv_tip);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        Intent intent = getIntent();
        String storyId = intent.getStringExtra("storyid");
        // With a usable story id, both fragments are built for that story; otherwise the
        // no-argument constructors are used.
        if (StringUtil.noEmpty(storyId)) {
            recentlyFragment = new FeedRecentlyFragment(storyId);
            rankingFragment = new FeedRankingFragment(storyId);
        } else {
            recentlyFragment = new FeedRecentlyFragment();
            rankingFragment = new FeedRankingFragment();
        }

        viewPager.setOnPageChangeListener(this);
        // Both fragment fields must be assigned before this, because getItem hands back these same
        // instances rather than creating new ones.
        pagerAdapter = new FeedPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //扩大点击范围
        UIHelper.expandViewTouchDelegate(backButton, 30, 30, 30, 30);
        UIHelper.expandViewTouchDelegate(recentlyTab, 20, 20, 20, 20);
        UIHelper.expandViewTouchDelegate(rankingTab, 20, 20, 20, 20);

        UIHelper.setViewsClickListener(this, backButton, recentlyTab, rankingTab);
        // Sets the starting state: the recent tab is white, the ranking tab dark blue, and the tip
        // reads "最近Top100". Passing true also puts the pager on page 0.
        selectPage(0, true);

        // Each listener shows the tip while its list scrolls and hides it when idle. The tip text
        // is whatever the last selectPage call set, so it names the page in view.
        FeedRecentlyFragment.setListener(new FeedRecentlyFragment.RecentlyListener() {
            @Override
            public void onScrolling() {
                tipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollIdle() {
                tipView.setVisibility(View.GONE);
            }
        });

        FeedRankingFragment.setListener(new FeedRankingFragment.RankingListener() {
            @Override
            public void onScrolling() {
                tipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollIdle() {
                tipView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager already shows this position, so false is passed and setCurrentItem is not
        // called again; only the tabs and tip are updated.
        if (position == 0) {
            tipView.setVisibility(View.VISIBLE);
            selectPage(0, false);
        } else if (position == 1) {
            tipView.setVisibility(View.VISIBLE);
            selectPage(1, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Tab taps pass true so the pager moves. When the page actually changes, setCurrentItem
        // also fires onPageSelected, which repeats the tab update with false.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_feed_recently:
                tipView.setVisibility(View.VISIBLE);
                selectPage(0, true);
                break;
            case R.id.tv_feed_ranking:
                tipView.setVisibility(View.VISIBLE);
                selectPage(1, true);
                break;
        }
    }

    /**
     * A state adapter over the two prebuilt fragments; page 0 is recent and page 1 is ranking.
     */
    private class FeedPagerAdapter extends FragmentStatePagerAdapter {

        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return recentlyFragment;
            } else if (position == 1) {
                return rankingFragment;
            }
            // The pager only asks for positions below getCount, which is 2, so this branch is not
            // reached in practice.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * 选中某页，并更改tab
     */
    public void selectPage(@SelectPage int page, boolean selectViewPager) {
        // The chosen tab turns white and the other dark blue, and the tip names the list. Any page
        // value other than 0 or 1 leaves everything unchanged.
        switch (page) {
            case 0:
                if (selectViewPager) viewPager.setCurrentItem(0);
                recentlyTab.setTextColor(UIHelper.getResourceColor(R.color.white));
                rankingTab.setTextColor(UIHelper.getResourceColor(R.color.ui_dark_blue));
                tipView.setText("最近Top100");
                break;
            case 1:
                if (selectViewPager) viewPager.setCurrentItem(1);
                recentlyTab.setTextColor(UIHelper.getResourceColor(R.color.ui_dark_blue));
                rankingTab.setTextColor(UIHelper.getResourceColor(R.color.white));
                tipView.setText("累计Top100");
                break;
        }
    }

}
