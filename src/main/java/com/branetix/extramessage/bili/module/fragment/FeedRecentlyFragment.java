/*
 * Loads the most recent feeds for a rank type through RecentStoryVoteRequest and lists them with
 * FeedsAdapter. setUpViews fires the request; the success callback turns the JSON array body into
 * FeedsData and sends it as a what-0 message. handler then creates and attaches the adapter on
 * first arrival. Scroll states are relayed to a static RecentlyListener, which is shared across
 * every instance and set only through setListener.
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
import com.branetix.extramessage.bili.request.RecentStoryVoteRequest;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedRecentlyFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private FeedsAdapter adapter;
    private List<FeedsData> items;

    private String rankType;
    /**
     * Static, so one listener serves all instances. Whichever fragment scrolls reports to the last
     * listener set.
     */
    public static FeedRecentlyFragment.RecentlyListener listener;

    public FeedRecentlyFragment() { }

    /**
     * rankType goes straight into RecentStoryVoteRequest; with the empty constructor it stays
     * null.
     */
    public FeedRecentlyFragment(String rankType) {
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

        Logger.ds("投喂最近...");
        loadRecently();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Without a listener, scroll events are dropped. Dragging and settling are both
                // reported as onScrolling and idle as onScrollIdle.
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

    private void loadRecently() {
        RecentStoryVoteRequest request = new RecentStoryVoteRequest(rankType);

        request.setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onFailure(ApiResponse response) {
                String raw = response.getRawBody();
                Logger.ds("投喂最近-失败: " + raw);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                String raw = response.getRawBody();
                // This list is local to the callback and is separate from the items field.
                List<FeedsData> items = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(raw);
                    for (int i = 0; i < array.length(); i++) {
                        // A missing key makes getString throw JSONException. That skips every
                        // remaining element and the posting below, so a partial list is never
                        // shown.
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
                    // The parsed list goes through handler so the RecyclerView is changed on the
                    // looper of the thread that built this fragment.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = items;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    // On bad JSON, only a stack trace is printed and the list view stays without
                    // an adapter.
                    e.printStackTrace();
                }

            }
        });

        // get() is called after setListener, so the callbacks above are in place when the response
        // arrives.
        request.get();
    }

    public static void setListener(FeedRecentlyFragment.RecentlyListener listener) {
        FeedRecentlyFragment.listener = listener;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; other messages pass through unchanged.
            switch (msg.what) {
                case 0:
                    List<FeedsData> items = (List<FeedsData>) msg.obj;

                    // The adapter is built once, on the first message. An empty result, as judged
                    // by ToolUtil, is swapped for a new empty list.
                    if ( adapter == null ){
                        if (ToolUtil.isListEmpty(items)) {
                            items = new ArrayList<>();
                            Logger.ds("最近榜单为空...");
                        }

                        adapter = new FeedsAdapter(getContext(), items);

                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        // The decoration is given 0 dp, so rows sit with no added spacing.
                        recyclerView.addItemDecoration(new SpaceItemDecoration(UIHelper.dipToPx(0)));
                        recyclerView.setAdapter(adapter);
                    } else {
                        // After the first message, the adapter keeps its original list and is only
                        // told to redraw. The newly parsed list is not passed in.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public interface RecentlyListener {
        void onScrolling();
        void onScrollIdle();
    }
}
