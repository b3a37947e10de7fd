/*
 * Shows the chapter list in a vertical RecyclerView whose ChapterAdapter is filled from
 * GameStateUtil's chapter state list when the base fragment calls setUpViews after
 * createContentView. createContentView also reads the showBuyPopup flag from the fragment
 * arguments. updateList pushes new data into the adapter once it exists. onDestroyView detaches
 * the adapter before the view goes away.
 */
package com.branetix.extramessage.bili.chapter.frag;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseFragment;
import com.branetix.extramessage.bili.chapter.ChapterAdapter;
import com.branetix.extramessage.bili.model.GameSelectInfo;
import com.branetix.extramessage.bili.util.GameStateUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;

import java.util.List;

public class ChapterSelectFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ChapterAdapter adapter;
    private boolean showBuyPopup;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        if (getArguments() != null) {
            // If there are no arguments or the key is absent, showBuyPopup stays false.
            boolean showPopup = getArguments().getBoolean("showBuyPopup", false);
            showBuyPopup = showPopup;
        }
        return inflater.inflate(R.layout.frag_chapter_select, container, false);
    }

    // 刷新列表
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message, whatever its what value, redraws the whole list. The adapter is only
            // created in setUpViews, so messages have to arrive after that.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void setUpViews() {
        initViews();
        // The adapter starts with the chapter state list as it stands at setup time; later changes
        // arrive through updateList.
        adapter = new ChapterAdapter(getContext(), GameStateUtil.getChapterStateList());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        Logger.ds("章节选择初始化...");
        MyUtil.refreshRankingIcon();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewInRoot(R.id.select_recyclerview);
    }

    @Override
    public void onDestroyView() {
        // Recycles every card, which takes each one off EventBus (ChapterAdapter.onViewRecycled).
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    public void updateList(List<GameSelectInfo> list) {
        // Calls made before setUpViews has created the adapter are dropped, not queued.
        if (adapter != null)
        adapter.updateData(list);
    }

}
