/*
 * Builds a two-column dictionary grid grouped by chapter. setUpViews runs loadDictionary on
 * TaskExecutor. For a logged-in player it takes every dictionary passed through
 * markDicIdsUnlocked; otherwise it takes only the unlocked dictionaries. It then drops groups that
 * repeat a key, and fillList sorts the groups by their numeric key and flattens each one into a
 * title row followed by its entries. The flat list reaches the main thread through handler, which
 * sets the layout manager and creates or updates the adapter. onDestroy saves and uploads the
 * dictionaries.
 */
package com.branetix.extramessage.bili.chapter.frag;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseFragment;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.manager.DictionaryManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DictionaryFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * This list is rebuilt on the worker thread for each load and is the same object handed to the
     * adapter, so the click handler in UnlockViewHolder can index into it by adapter position.
     */
    private List<DictionaryData> dictionaryList;
    private DictionaryAdapter adapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_dictionary_select, container, false);
    }

    @Override
    public void setUpViews() {
        Logger.ds("词典加载...");
        recyclerView = (RecyclerView) findViewInRoot(R.id.rv_dictionary);
        loadDictionary();
    }

    private void loadDictionary() {
        // The whole load runs off the main thread; no view is touched until the handler message
        // posted at the end of fillList.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dictionaryList = new ArrayList<>();
                dictionaryList.clear();
                List<HashMap<String, List<DictionaryData>>> allDictionary = DictionaryManager.getInstance().getAllDictionaries();
                List<String> dicIds = DictionaryManager.getInstance().getDicIds();
                // Logged-in players get the full set run through markDicIdsUnlocked with dicIds;
                // other players get only what getUnlockedDictionaries returns. Both branches are
                // deduplicated before display.
                if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                    Logger.ds("已经登录...");
                    List<HashMap<String, List<DictionaryData>>> allDic = DictionaryManager.markDicIdsUnlocked(allDictionary, dicIds);
                    removeDuplicates(allDic);
                    showDictionaries(allDic, dictionaryList);
                } else {
                    Logger.ds("没有登录...");
                    List<HashMap<String, List<DictionaryData>>> unlockedDictionaries = DictionaryManager.getInstance().getUnlockedDictionaries();
                    removeDuplicates(unlockedDictionaries);
                    showDictionaries(unlockedDictionaries, dictionaryList);
                }
            }
        });
    }

    private class DictionaryAdapter extends BaseRecyclerAdapter<DictionaryData> {

        public DictionaryAdapter(@NonNull Context context, @NonNull List<DictionaryData> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getViewType(int position, @NonNull DictionaryData bean) {
            // Status maps straight to view type: 1 gives an entry cell, 2 gives a title row, and
            // any other status, 0 included, gives 0, the lock cell.
            int status = bean.getStatus();
            int type = 0;
            switch (status) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
            }
            return type;
        }

        @Override
        protected int getLayoutResId(int viewType) {
            // Type 0 is the lock cell, 1 the entry cell and 2 the title row; getViewType only
            // produces these three values.
            int resId = 0;
            switch (viewType) {
                case 0:
                    resId = R.layout.item_dictionary_lock;
                    break;
                case 1:
                    resId = R.layout.item_dictionary_entry;
                    break;
                case 2:
                    resId = R.layout.item_dictionary_title;
                    break;
            }

            return resId;
        }

        @Override
        protected BaseViewHolder getViewHolder(View view, int viewType) {
            BaseViewHolder itemViewHolder = null;
            switch (viewType) {
                case 0:
                    itemViewHolder = new LockViewHolder(view, viewType);
                    break;
                case 1:
                    itemViewHolder = new UnlockViewHolder(view, viewType);
                    break;
                case 2:
                    StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Title rows take the full span so each chapter header stretches across both
                    // grid columns.
                    params.setFullSpan(true);//占据所有
                    itemViewHolder = new TitleViewHolder(view, viewType);
                    itemViewHolder.itemView.setLayoutParams(params);
                    break;
                default:
                    itemViewHolder = new LockViewHolder(view, viewType);
                    break;
            }

            return itemViewHolder;
        }

        class LockViewHolder extends BaseViewHolder<DictionaryData> {

            @Override
            public void onBindData(DictionaryData data, int position) {
                bindData(data, position);
            }

            /**
             * Locked cells bind no data; their constructor only fixes the cell width.
             */
            public void bindData(DictionaryData data, int position) {

            }

            public LockViewHolder(View itemView, int viewType) {
                super(itemView, viewType);

                RelativeLayout rlLock = (RelativeLayout) findViewById(R.id.rl_container_lock);
                try {
                    // Cell width is the screen width divided by 1.8 and rounded, minus 20 dp. On a
                    // 1080 px screen at 3x density that is 600 - 60 = 540 px. Any exception is
                    // only printed, and the layout width stays as inflated.
                    int width = (int) Math.round((UIHelper.getScreenWidthPix(getContext()) / 1.8)) - ToolUtil.dp2px(20);
                    ViewGroup.LayoutParams layoutParams = rlLock.getLayoutParams();
                    layoutParams.width = width;
                    rlLock.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        class UnlockViewHolder extends BaseViewHolder<DictionaryData> {

            private TextView titleView;
            private ImageView iconView;
            private ImageView arrowView;
            private RelativeLayout unlockContainer;

            @Override
            public void onBindData(DictionaryData data, int position) {
                bindData(data, position);
            }

            public UnlockViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                unlockContainer = (RelativeLayout) findViewById(R.id.rl_container_unlock);
                // This uses the same width rule as the lock cell, so locked and unlocked cells
                // line up in the two columns.
                try {
                    // 适配不同的分辨率
                    int width = (int) Math.round((UIHelper.getScreenWidthPix(getContext()) / 1.8)) - ToolUtil.dp2px(20);
                    ViewGroup.LayoutParams layoutParams = unlockContainer.getLayoutParams();
                    layoutParams.width = width;
                    unlockContainer.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                titleView = (TextView) findViewById(R.id.tv_dic);
                iconView = (ImageView) findViewById(R.id.iv_icon);
                arrowView = (ImageView) findViewById(R.id.iv_arrow);
                unlockContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position also counts title rows, because titles sit in the
                        // same flat list as the entries.
                        int position = getLayoutPosition();
                        Logger.ds("position: " + position);
                        DictionaryData data = dictionaryList.get(position);
                        int status = data.getStatus();
                        // Only status 1 entries open the data card, passing their title and
                        // content; clicks on any other status do nothing.
                        switch (status) {
                            case 1:
                                String title = data.getTitle();
                                String content = data.getContent();
                                ActivityLauncher.startToDataCardActivity(DictionaryAdapter.this.context, 1, title, content);
                                break;
                        }
                    }
                });
            }

            public void bindData(DictionaryData data, int position) {
                titleView.setText(data.getTitle());
            }
        }

        class TitleViewHolder extends BaseViewHolder<DictionaryData> {

            private TextView titleView;

            @Override
            public void onBindData(DictionaryData data, int position) {
                bindData(data, position);
            }

            public TitleViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                titleView = (TextView) findViewById(R.id.tv_dic_title);
            }

            public void bindData(DictionaryData data, int position) {
                // Title rows show the chapter name of the title entry that fillList created for
                // the group.
                titleView.setText(data.getChapterName());
            }
        }
    }


    /**
     * Keeps the first map seen for each first key and drops later maps whose first key matches,
     * judging each map only by its first key. For example, keys [1, 2, 1, 3] become [1, 2, 3]. The
     * list is rewritten in place so the caller's reference sees the result. Every map needs at
     * least one key, or iterator().next() throws.
     */
    private void removeDuplicates(List<HashMap<String, List<DictionaryData>>> list) {
        // 对list进行去重
        List<HashMap<String, List<DictionaryData>>> tmpList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, List<DictionaryData>> stringListHashMap = list.get(i);
            if (i == 0) {
                tmpList.add(stringListHashMap);
                continue;
            }

            boolean exist = false;
            if (tmpList.size() > 0) {
                for (int j = 0; j < tmpList.size(); j++) {
                    HashMap<String, List<DictionaryData>> stringListHashMap1 = tmpList.get(j);
                    String s = stringListHashMap1.keySet().iterator().next();
                    // The comparison uses the first key of each map only; other keys in a map are
                    // ignored.
                    if (s.equals(stringListHashMap.keySet().iterator().next())) {
                        Logger.ds("重复的集合: " + s);
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    tmpList.add(stringListHashMap);
                }
            } else {
                tmpList.add(stringListHashMap);
            }

        }

        // Clearing and refilling the same list, rather than returning tmpList, is how the caller
        // receives the deduplicated groups.
        list.clear();
        list.addAll(tmpList);
    }

    public void showDictionaries(List<HashMap<String, List<DictionaryData>>> allDic, List<DictionaryData> dictionaryList) {
        fillList(allDic, dictionaryList);
    }

    public void fillList(final List<HashMap<String, List<DictionaryData>>> allDic, final List<DictionaryData> dictionaryList) {
        // 对词典按照数字进行排序：0, 1, 1.1, 2, 2.1, 3, 3.1 ...
        for (int i = 0; i < allDic.size(); i++) {
            Map<String, List<DictionaryData>> map = allDic.get(i);
            Iterator<Map.Entry<String, List<DictionaryData>>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<DictionaryData>> next = iterator.next();
                String key = next.getKey();
            }
        }

        // The HashSet drops maps that are equal by content, but its iteration order differs from
        // the input order, so the sort below sets the final order.
        Set<HashMap<String, List<DictionaryData>>> set = new HashSet<>(allDic);
        List<HashMap<String, List<DictionaryData>>> sortedList = new ArrayList<>(set);

        Collections.sort(sortedList, new Comparator<HashMap<String, List<DictionaryData>>>() {
            @Override
            public int compare(HashMap<String, List<DictionaryData>> o1, HashMap<String, List<DictionaryData>> o2) {
                // Keys are parsed as doubles, so "1.1" sorts between "1" and "2". A key that is
                // not a number throws NumberFormatException on the worker thread.
                String s1 = o1.keySet().iterator().next();
                String s2 = o2.keySet().iterator().next();
                Double i1 = Double.valueOf(s1);
                Double i2 = Double.valueOf(s2);
                // The sign of the difference decides the order: 2.1 - 2 > 0 returns 1, so "2.1"
                // comes after "2".
                if (i1 - i2 > 0) {
                    return 1;
                } else if (i1 - i2 < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < sortedList.size(); i++) {
            HashMap<String, List<DictionaryData>> model = sortedList.get(i);
            String title = model.keySet().iterator().next();
            // Only the first value list of each map is used, which matches the one-key-per-group
            // shape the sort relies on.
            List<DictionaryData> list = model.values().iterator().next();
            // Each group becomes a status 2 title row carrying the key, followed by that group's
            // entries. Groups 1 [a, b] and 2 [c] give [title 1, a, b, title 2, c].
            DictionaryData data_title = new DictionaryData(2, title);
            dictionaryList.add(data_title);
            // 添加集合中的词典
            dictionaryList.addAll(list);
        }

        // The finished list is posted as message 0 so that the RecyclerView is only touched on the
        // handler's thread.
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = dictionaryList;
        handler.sendMessage(message);
    }

    // 在主线程中绑定词典列表
    private Handler handler = new Handler() {
        // Handler() binds to the looper of the thread that constructs the fragment, so message 0
        // is handled there and not on the TaskExecutor thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<DictionaryData> list = (List<DictionaryData>) msg.obj;
                    // A new two-column staggered layout manager is set on every delivery, before
                    // the data is bound.
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    Logger.ds("实际长度: " + list.size());
                    setDictionaryData(list);
                    break;
            }
        }
    };

    private void setDictionaryData(List<DictionaryData> list) {
        // If the fragment is detached when the message arrives, getContext() is null and the
        // loaded list is not shown.
        if (getContext() != null) {
            Logger.ds("设置列表绑定...");
            // Once an adapter exists, later deliveries hand it the new list.
            if (adapter != null) {
                adapter.updateData(list);
                return;
            }
            adapter = new DictionaryAdapter(getContext(), list);
            // The decoration is added only together with the first adapter, so later loads do not
            // stack extra spacing: 10 dp on the left and right of each cell.
            recyclerView.addItemDecoration(new HorizontalSpacingDecoration(UIHelper.dipToPx(10)));
            recyclerView.setAdapter(adapter);
        }
    }

    private static class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public HorizontalSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                      RecyclerView.State state) {
            // Only horizontal offsets are set, so rows get no vertical gap from this decoration.
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }

    @Override
    public void onDestroy() {
        // Dictionary state is saved and uploaded when the fragment is destroyed, not when its view
        // is destroyed.
        DictionaryManager.saveAndUploadDictionaries();
        super.onDestroy();
    }
}
