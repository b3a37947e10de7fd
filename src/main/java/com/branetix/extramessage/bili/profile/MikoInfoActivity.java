/*
 * Shows a profile page of moments built from the game's system timeline chat messages, with a
 * profile header row on top. onCreate runs initPage, which builds the list once in initViews, may
 * play a bounce and then registers a static ChatAdapter listener that refreshes or rebuilds the
 * list. initViews reads moments through getDynamics, which pulls them from chat via
 * loadMomentsFromChat and then keeps those tagged for the current story. The list and a fill
 * layout start pushed down the screen. While that offset is above zero and the bounce flag is set,
 * dispatchTouchEvent drags both views itself and animates them back to zero on release.
 */
package com.branetix.extramessage.bili.profile;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.chat.ChatAdapter;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemTimelineMessage;
import com.branetix.extramessage.bili.newmodel.timeline.TLPhotoTextModel;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MikoInfoActivity extends BaseActivity {


    private ImageView backgroundImage;
    private RecyclerView recyclerView;
    private RelativeLayout fillLayout;
    private TextView noMomentText;
    /**
     * Moments read from chat. After initViews it is the same list the adapter shows, reversed and
     * with the header entry at index 0.
     */
    private ArrayList<TLPhotoTextModel> dynamics;
    private MikoMomentAdapter adapter;
    /**
     * Pixel amplitude of the entry bounce, converted from 15 dp once when the class loads.
     */
    private static final float bounceDistance = UIHelper.dipToPx(15);

    /**
     * Y of the previous touch event, so each ACTION_MOVE drags by the change since the last event
     * rather than since ACTION_DOWN.
     */
    private float lastTouchY = 0.0f;
    /**
     * Set in initViews from AppConfig.hasMikoAppeared(). It turns on both the entry bounce and the
     * manual drag in dispatchTouchEvent.
     */
    private boolean bounceOnEnter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Logger.ds("第一次进来-Miko的动态");

        initPage();
    }

    private void initPage() {
        dynamics = new ArrayList<>();

        // initViews must run first, because it sets bounceOnEnter and the starting translation
        // that playBounceAnimation reads.
        initViews();

        if (bounceOnEnter) {
            playBounceAnimation();
        }

        registerDynamicListener();
    }

    private void registerDynamicListener() {
        // The listener is set through a static method, so whatever is registered next replaces it.
        // With an adapter present it only redraws the current list, and no moments are read from
        // chat again.
        ChatAdapter.setDynamicListener(new ChatAdapter.OnDynamicUpdateListener() {
            @Override
            public void onDynamicUpdate() {
                if (adapter != null) {
                    //如果不是第一次进页面
                    Logger.d("动态更新");
                    adapter.notifyDataSetChanged();
                } else {
                    Logger.d("动态初始化: ");
                    initViews();
                }
            }
        });
    }

    private void initViews() {
        bounceOnEnter = AppConfig.hasMikoAppeared();
        fillLayout = findViewById(R.id.v_fill);
        noMomentText = findViewById(R.id.tv_no_moment_yet);
        recyclerView = findViewById(R.id.recyclerview);
        backgroundImage = findViewById(R.id.iv_background);

        // Uses the original background when StringUtil.checkEquals matches the current story id
        // against "1" and "1.1", and the newer one for any other story.
        int bgRes = StringUtil.checkEquals(GameManager.INSTANCE.getCurrentStoryid(), "1", "1.1") ?
                R.drawable.userinfo_background : R.drawable.userinfo_background_new;
        backgroundImage.setImageResource(bgRes);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        List<TLPhotoTextModel> datas = getDynamics();
        Logger.ds("更新adapter: datas.size: " + datas.size());
        // datas is the same object as the dynamics field, so reversing it and inserting the header
        // also change the field. The list ends up in reverse chat order.
        Collections.reverse(datas);
        // Entry with a null id at index 0. The adapter maps an empty id to view type 0, the
        // profile header.
        datas.add(0, new TLPhotoTextModel(null));
        adapter = new MikoMomentAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Starting offset. For example, with a 1920 px screen, 205 dp and 50 dp coming to 615 and
        // 150 px, and a 72 px status bar, it is 1920 - 615 - 150 - 72 = 1083 px.
        int posY = AppConfig.screenHeight - UIHelper.dipToPx(205) - UIHelper.dipToPx(50) - UIHelper.getStatusBarHeight(this);
        recyclerView.setTranslationY(posY);
        fillLayout.setTranslationY(posY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent...");
        if (adapter != null) {
            Logger.d("更新动态");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result;
        // There are three cases. Without the bounce flag, events dispatch normally. With the
        // content at or above zero (or not built yet), both views are pinned at zero and events
        // dispatch normally so the list scrolls. Otherwise every event is consumed here and moves
        // the views instead of reaching the list.
        if (!bounceOnEnter) {
            result = super.dispatchTouchEvent(event);
        } else if (recyclerView == null || recyclerView.getTranslationY() <= 0) {
            resetContentPosition();
            result = super.dispatchTouchEvent(event);
        } else {
            result = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dY = event.getY() - lastTouchY;
                    // Dragging down adds to the offset and dragging up subtracts from it.
                    // scrollContentBy stops each view at zero.
                    scrollContentBy(dY);
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release or cancel the views glide back to zero. Once they reach it, later
                    // events take the second branch.
                    lastTouchY = 0;
                    settleContent();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    private void settleContent() {
        // Animates both views from the recycler's current offset to zero over 350 ms, and starts
        // nothing when already at zero. The fill layout follows the recycler's value, not its own.
        if (recyclerView.getTranslationY() != 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(recyclerView.getTranslationY(), 0);
            animator.setDuration(350);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setContentOffset((float)animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    private void playBounceAnimation() {
        float posY = recyclerView.getTranslationY();
        // Builds the three keyframes posY + d, posY - d and posY. For posY 1083 and d 45 px this
        // gives 1128, then 1038, then back to 1083, over one second.
        float[] values = new float[3];
        for (int i = 0; i < values.length; i++) {
            if (i == values.length - 1) {
                values[i] = posY;
                break;
            }
            values[i] = i % 2 == 0 ? (posY + bounceDistance) : (posY - bounceDistance);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentOffset((float)animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private List<TLPhotoTextModel> getDynamics() {
        // Appends to dynamics rather than replacing it. The field is a fresh empty list only when
        // initPage creates it.
        loadMomentsFromChat();
        // The empty-state text is cleared when chat gave any moments, before the story filter
        // below removes some.
        if(dynamics.size() > 0){
            noMomentText.setText("");
        }

        Logger.ds("dynamics.size: " + dynamics.size());
        String curStoryId = GameManager.INSTANCE.getCurrentStoryid();
        Logger.ds("----当前游戏的所在章节: " + curStoryId);
        for (int i = 0; i < dynamics.size(); i++) {
            TLPhotoTextModel model = dynamics.get(i);
            // Entries with no id are left in the list untouched.
            if(model.getId() == null){
                Logger.d(">> getDatas: model id为空的 index: " + i);
                continue;
            }

            String content = model.getContent();
            String photoid = model.getPhotoid();
            Logger.ds(">>之前 getDatas:\n\t\nId: " + model.getId() + "\nContent: " + content + "\nPhotoid: " + photoid +"\n\t");

            // Only contents with a "&" are parsed and filtered, and the others stay whatever their
            // story. Example: "[S2-03]&Hello" splits to "[S2-03]" and "Hello", so content becomes
            // "Hello" and photoid becomes the text between the outer brackets, "S2-03".
            if (content.contains("&")) {
                String[] split = content.split("&");
                // When the split gives other than two parts, content and photoid are written back
                // unchanged, but the story check still runs on the old photoid.
                if (split.length == 2) {
                    content = split[1];
                    if(split[0].contains("[") || split[0].contains("]")){
                        photoid = split[0].substring(split[0].indexOf("[") + 1, split[0].lastIndexOf("]"));
                    }
                }

                model.setContent(content);
                model.setPhotoid(photoid);

                Logger.ds(">>之后 getDatas:\n\t\nId: " + model.getId() + "\nContent: " + content + "\nPhotoid: " + photoid +"\n\t");

                // Takes the part before the first "-" and maps the listed prefixes to story ids,
                // so "S2-03" gives "S2" and then "2". Any other prefix is compared as it is.
                String splitPhotoid = photoid.split("-")[0];
                switch (splitPhotoid){
                    case "E1":
                        splitPhotoid = "1.1";
                        break;
                    case "S1":
                        splitPhotoid = "1";
                        break;
                    case "S2":
                        splitPhotoid = "2";
                        break;
                    case "S3":
                        splitPhotoid = "3";
                        break;
                    case "S4":
                        splitPhotoid = "4";
                        break;
                    case "S5":
                        splitPhotoid = "5";
                        break;
                    case "E2":
                        splitPhotoid = "2.1";
                        break;
                }

                // Moments whose story id differs from the current story are dropped.
                if(!curStoryId.equals(splitPhotoid)){
                    dynamics.remove(i);
                    // the next element has shifted into this index
                    i--;
                }
            }
        }
        return dynamics;
    }

    private void loadMomentsFromChat() {
        GameManager.onUpdate();
        List<BaseChatMessage> list = GameManager.INSTANCE.getChatData();
        // Each SYSTEM_TIMELINE message becomes one moment with its id, its text in the current
        // game language and its photo id, appended in chat order after GameManager.onUpdate has
        // run.
        for (BaseChatMessage msg : list) {
            if (msg.getType() == IMessage.MessageType.SYSTEM_TIMELINE) {
                SystemTimelineMessage timelineMessage = (SystemTimelineMessage) msg;
                TLPhotoTextModel model = new TLPhotoTextModel(timelineMessage.getId());
                String momentContent = timelineMessage.getContents(GameManager.INSTANCE.getLanguage());
                String photoid = timelineMessage.getPhotoid();
                Logger.ds("》》 加入动态: " + momentContent +
                        "\t\t\t动态图片: " + photoid);
                model.setContent(momentContent);
                model.setPhotoid(photoid);
                if (dynamics != null) {
                    Logger.ds(">> 添加dynamic元素");
                    dynamics.add(model);
                }
            }
        }
    }

    private void scrollContentBy(float delta) {
        // Each view is shifted by the same delta but clamped separately at zero, so neither can be
        // dragged above its resting place.
        float recyclerViewTransY = recyclerView.getTranslationY() + delta;
        recyclerView.setTranslationY(recyclerViewTransY < 0 ? 0.0f : recyclerViewTransY);
        float fillTransY = fillLayout.getTranslationY() + delta;
        fillLayout.setTranslationY(fillTransY < 0 ? 0.0f : fillTransY);
    }

    /**
     * Sets both views to one absolute offset with no clamp. Both animators drive the views through
     * this.
     */
    private void setContentOffset(float offsetY) {
        recyclerView.setTranslationY(offsetY);
        fillLayout.setTranslationY(offsetY);
    }

    /**
     * The null checks let this run from dispatchTouchEvent before initViews has found the views.
     */
    private void resetContentPosition() {
        if (recyclerView != null) {
            recyclerView.setTranslationY(0.0f);
        }
        if (fillLayout != null) {
            fillLayout.setTranslationY(0.0f);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
    }
}
