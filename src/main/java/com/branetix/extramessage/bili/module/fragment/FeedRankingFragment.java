/*
 * Loads the feed ranking for a rank type and shows it in a vertical list of FeedsAdapter rows.
 * setUpViews starts the request. Its success callback parses a JSON array into FeedsData and posts
 * it to handler, which on the first delivery builds the adapter, layout manager and decoration.
 * Scroll state changes go to a static RankingListener shared by all instances, so setListener must
 * be called for the events to reach anyone.
 */
package com.branetix.extramessage.bili.module.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseFragment;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.module.adapter.FeedsAdapter;
import com.branetix.extramessage.bili.module.chapter.FeedsData;
import com.branetix.extramessage.bili.module.decoration.SpaceItemDecoration;
import com.branetix.extramessage.bili.request.StoryRankingVoteRequest;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedRankingFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private FeedsAdapter adapter;
    private List<FeedsData> items;

    private String rankType;
    /**
     * Because this is static, the last listener set applies to every instance of this fragment and
     * outlives any one of them.
     */
    public static RankingListener listener;

    public FeedRankingFragment() { }

    /**
     * rankType is passed unchanged into the request; the no-argument constructor leaves it null.
     */
    public FeedRankingFragment(String rankType) {
        this.rankType = rankType;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.frag_feed_rank, viewGroup, false);
    }

    @Override
    public void setUpViews() {
        recyclerView = (RecyclerView) findViewInRoot(R.id.recyclerview);

        items = new ArrayList<>();

        Logger.ds("投喂总榜...");
        loadRanking();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle maps to onScrollIdle. Dragging and settling both map to onScrolling, so a
                // fling reports scrolling until it stops.
                if (listener != null) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            listener.onScrollIdle();
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            listener.onScrolling();
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            listener.onScrolling();
                            break;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    private void loadRanking() {
        StoryRankingVoteRequest request = new StoryRankingVoteRequest(rankType);

        request.setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onFailure(ApiResponse response) {
                String raw = response.getRawBody();
                Logger.ds("投喂总榜失败: " + raw);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                String raw = response.getRawBody();
                // A new local list; the field of the same name is not filled.
                List<FeedsData> items = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(raw);
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is cast to an object. getString throws JSONException for
                        // any missing key, which abandons the whole batch so nothing is posted.
                        JSONObject feed = (JSONObject) array.get(i);
                        if (feed != null) {
                            FeedsData data = new FeedsData();
                            data.setIcon(feed.getString("avatarUrl"));
                            data.setName(feed.getString("nickname"));
                            data.setAge(feed.getString("age"));
                            data.setSex(feed.getString("gender"));

                            data.setComments(feed.getString("comment"));     // 这里为留言
                            data.setMoney(feed.getString("total_fee"));
                            items.add(data);
                        }
                    }

                    Logger.ds("总榜-共有" + items.size() + "组数据!");
                    // Posting through handler delivers the list on the looper of the thread that
                    // created this fragment, where the views are touched.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = items;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    // A parse failure is only printed. No message is posted, so the RecyclerView
                    // never gets an adapter.
                    e.printStackTrace();
                }

            }
        });

        // The listener is attached before get(), so the response has a callback to reach.
        request.get();
    }

    public static void setListener(RankingListener listener) {
        FeedRankingFragment.listener = listener;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 is the only message acted on; any other value is ignored.
            switch (msg.what) {
                case 0:
                    List<FeedsData> items = (List<FeedsData>) msg.obj;

                    // The first delivery sets up the list. A result that ToolUtil reports as empty
                    // is replaced by a new empty list before it reaches the adapter.
                    if ( adapter == null ){
                        if (ToolUtil.isListEmpty(items)) {
                            items = new ArrayList<>();
                            Logger.ds("投喂总单为空...");
                        }

                        adapter = new FeedsAdapter(getContext(), items);

                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        // Requests 0 dp of spacing around each row.
                        recyclerView.addItemDecoration(new SpaceItemDecoration(UIHelper.dipToPx(0)));
                        recyclerView.setAdapter(adapter);
                    } else {
                        // Later deliveries only ask the existing adapter to redraw its current
                        // list. The list in this message is not handed to it.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public interface RankingListener {
        void onScrolling();
        void onScrollIdle();
    }
}
