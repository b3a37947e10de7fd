/*
 * Lists daily entry sets from DailyListManager in a single-column staggered RecyclerView, and
 * shows a count tip while the list scrolls. Each setUpViews call reloads the shared dailyList from
 * the manager; the adapter is built only the first time and is just notified afterwards.
 * initListeners also registers static callbacks on PopupLogin, SettingMoreActivity and AccountView
 * that finish the host activity on unlock or logout. onDestroy saves the daily list and clears
 * those three callbacks.
 */
package com.branetix.extramessage.bili.chapter.frag;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseFragment;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.model.system.daily.DailyListSetData;
import com.branetix.extramessage.bili.model.system.daily.DailySetAdapter;
import com.branetix.extramessage.bili.module.view.AccountView;
import com.branetix.extramessage.bili.setting.SettingMoreActivity;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import java.util.ArrayList;
import java.util.List;

public class DailyFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * The adapter holds this very list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<DailyListSetData> dailyList;
    private DailySetAdapter adapter;
    private TextView tipView;
    private StaggeredGridLayoutManager layoutManager;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_daily_select, container, false);
    }

    @Override
    public void setUpViews() {
        tipView = (TextView) findViewInRoot(R.id.tv_tip);
        recyclerView = (RecyclerView) findViewInRoot(R.id.recyclerview);
        if (dailyList == null) dailyList = new ArrayList<>();
        // Refilling the same instance keeps the adapter looking at current data; assigning a new
        // list here would leave the adapter on the old one.
        dailyList.clear();
        dailyList.addAll(DailyListManager.getInstance().getDailyListSets());
        Logger.ds("日志初始化...");
        // On a repeated setUpViews the layout manager, decoration and adapter already exist, so
        // only a refresh is needed and no second decoration is stacked.
        if (adapter == null) {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new DailySetAdapter(getContext(), dailyList);
            // A spacing of 0 dp gives zero offsets on every side.
            recyclerView.addItemDecoration(new SpacingDecoration(UIHelper.dipToPx(0)));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        initListeners();
    }

    private void initListeners() {
        int size = dailyList.size();
        // The tip shows the entry count out of 99, with an empty list shown as 1: 0 entries gives
        // "1/99" and 5 entries give "5/99".
        tipView.setText((size == 0 ? 1 : size) + "/99");
        // Each setUpViews call adds one more scroll listener to the same RecyclerView, and each
        // listener toggles the same tipView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The tip is visible while the user drags or the list settles after a fling, and
                // it hides once scrolling is idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        tipView.setVisibility(View.GONE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        tipView.setVisibility(View.VISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        tipView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // These setters are static, so each callback stays registered after the view is gone,
        // until onDestroy sets it back to null.
        PopupLogin.setUnlockCallback(new PopupLogin.UnlockCallback() {
            @Override
            public void onUnlock() {
                Logger.ds("关闭Fragment所在的Activity");
                closeActivity();
            }
        });

        SettingMoreActivity.setLoginOutListener(new SettingMoreActivity.LoginOutListener() {
            @Override
            public void onLoggedOut() {
                Logger.ds(">> 关闭Fragment所在的Activity");
                closeActivity();
            }
        });

        AccountView.setLogoutSuccessListener(new AccountView.LogoutSuccessListener() {
            @Override
            public void onLogoutSuccess() {
                Logger.ds(">> 关闭Fragment所在的Activity");
                closeActivity();
            }
        });
    }

    private void closeActivity() {
        // getActivity() returns null once the fragment is detached, so a late callback then does
        // nothing.
        if (getActivity() != null)
        getActivity().finish();
    }

    /**
     * Applies the same offset to all four sides of every item.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            outRect.top = spacing;
        }
    }

    @Override
    public void onDestroy() {
        // The daily list is saved first, then the three static callbacks are cleared so they no
        // longer reach this fragment.
        DailyListManager.saveDailyList();
        PopupLogin.setUnlockCallback(null);
        SettingMoreActivity.setLoginOutListener(null);
        AccountView.setLogoutSuccessListener(null);
        super.onDestroy();
    }
}
