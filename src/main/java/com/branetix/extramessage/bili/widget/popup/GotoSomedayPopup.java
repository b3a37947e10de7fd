/*
 * Lets the player pick an earlier chapter of a story to return to. showForStory filters
 * GameManager's played-chapter ids down to the given story and kind, and makes sure the story's
 * first chapter is listed. It saves the joined ids in PrefsStore under the user token and story
 * id, then shows them in a ListView. Tapping a row opens a confirmation dialog, and confirming
 * posts that row's chapter id and closes the popup. chapterIds is the state shared by
 * showForStory, ensureDefaultChapter and the adapter, which reads it live.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.busevents.ChangeChapterEvent;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

public class GotoSomedayPopup extends BasePopupWindow {
    /**
     * The ids shown by the list, in display order. Cleared and rebuilt on every showForStory call,
     * and read directly by ChapterAdapter.
     */
    private List<String> chapterIds = new ArrayList<>();
    private OnClearListener clearListener;

    public GotoSomedayPopup(Activity context) {
        super(context);
    }

    /**
     * Declared below the constructor but still initialized as part of it, right after
     * super(context). getPopupWindowView() therefore already returns the inflated layout when the
     * list, title and close views are looked up.
     */
    private GotoSomedayViews views = new GotoSomedayViews(getPopupWindowView());

    @Override
    protected Animation initShowAnimation() {
        // Grows from zero to full size around the view's own centre (pivots 0.5, 0.5) over 300 ms.
        // Fill-after holds the final full-size frame once the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);

        return scaleAnimation;
    }

    @Override
    protected Animation initExitAnimation() {
        // The reverse: a shrink to zero around the centre, also 300 ms and held at its last frame.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0f, 1, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new OvershootInterpolator(-6));
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);

        return scaleAnimation;
    }


    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_goto_someday);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }

    @Override
    public View getClickToDismissView() {
        return findViewById(R.id.iv_close);
    }

    private ChapterAdapter adapter;

    /**
     * Builds chapterIds before showing, so this is the call that fills the list. A storyId without
     * a dot selects ids prefixed S. A dotted storyId selects ids prefixed E and is matched only by
     * its first character.
     */
    public void showForStory(final String storyId) {
        chapterIds.clear();
        Logger.ds("传进来的storyid: "+storyId);
        List<String> hasPlayedChapterIDForGoback = GameManager.INSTANCE.getHasPlayedChapterIDForGoback(storyId);
        // Each id is read as a letter, the story index, an underscore and a number, and
        // substring(1, i) extracts the index, so "S3_2" gives "3". Every removal decrements j so
        // that the element sliding into slot j is checked next.
        for (int j = 0;j < hasPlayedChapterIDForGoback.size() ;j ++){
            String localstring = hasPlayedChapterIDForGoback.get(j);
            int i = localstring.indexOf("_");

            // First filter: drop ids that belong to other stories. For a dotted storyId only its
            // first character is compared, so "3.5" keeps ids whose index is "3".
            if(!storyId.contains(".")) {
                if (!(localstring.substring(1, i).equals(storyId))) {
                    Log.d("==w", "正篇·移除" + localstring);
                    hasPlayedChapterIDForGoback.remove(j--);
                    continue;
                }
            }else {
                if (!(localstring.substring(1, i).equals(storyId.substring(0,1)))) {
                    Log.d("==w", "番外篇·移除" + localstring);
                    hasPlayedChapterIDForGoback.remove(j--);
                    continue;
                }
            }

            // Second filter: drop ids of the other kind. With storyId "3", "E3_1" passes the first
            // check but is removed here. With "3.5", "S3_2" is removed instead.
            if(!storyId.contains(".")){
                if (localstring.contains("E")){
                    Log.d("==w", ">> 正篇·移除" + localstring);
                    if (hasPlayedChapterIDForGoback.size() > 0){
                        hasPlayedChapterIDForGoback.remove(j--);
                    }
                }
            }else {
                if (localstring.contains("S")){
                    Log.d("==w", ">> 番外篇·移除" + localstring);
                    if (hasPlayedChapterIDForGoback.size() > 0){
                        hasPlayedChapterIDForGoback.remove(j--);
                    }
                }
            }
        }
        chapterIds.addAll(hasPlayedChapterIDForGoback);

        ensureDefaultChapter(storyId);

        if (ToolUtil.isListEmpty(chapterIds)) {
            Logger.d("show: ids集合是空的");
            final String userId = PrefsStore.getString("user_token", "");
            if (popEmptyListener != null) {
                popEmptyListener.onEmpty();
            }
            EventBus.getDefault().post(new ChangeChapterEvent(storyId));

            //清除存档
            PrefsStore.remove(userId + "&" + storyId);
            if(clearListener!=null)
                clearListener.onClear();
            return;
        } else {
            Logger.d("保存新增的数据...");
            // Every id is followed by '&' and the result is stored under "<user_token>&<storyId>".
            // For story "3", the list ["S3_1", "S3_2"] becomes "S3_1&S3_2&". i only numbers the
            // log lines.
            int i = 0;
            StringBuilder ids = new StringBuilder();
            final String userId = PrefsStore.getString("user_token", "");
            for (String chapter : chapterIds) {
                i++;
                Logger.d("No." + i + " show集合id: " + chapter);
                ids.append(chapter).append("&");
            }
            PrefsStore.putString(userId + "&" + storyId, ids.toString());

        }


        // The adapter is built on the first show only. Later calls just notify it, because
        // getCount and getChapterAt read chapterIds directly and so see the rebuilt list.
        if (adapter == null) {
            Logger.d("show: adapter为null");
            adapter = new ChapterAdapter(storyId);
            views.listView.setAdapter(adapter);
        } else {
            Logger.d("show: adapter不为空 进行更新");
            adapter.notifyDataSetChanged();
        }

        showPopupWindow();
    }


    public interface OnNoChaptersListener {
        void onEmpty();
    }

    private static OnNoChaptersListener popEmptyListener;

    /**
     * Makes sure the story's first chapter id is present: "S<storyId>_1", or "E<first char>_1" for
     * a dotted storyId. An empty list gets it as its only entry. Otherwise it is inserted at index
     * 0 only if missing, so no duplicate appears. Example: for "3" and ["S3_2"] the list becomes
     * ["S3_1", "S3_2"].
     */
    public void ensureDefaultChapter(String storyId) {
        if (ToolUtil.isListEmpty(chapterIds)) {
            if (!storyId.contains(".")) {
                chapterIds.add("S" + storyId + "_1");
            } else {
                String indexString = storyId.substring(0, 1);
                chapterIds.add("E" + indexString + "_1");
            }
        } else {
            if (!storyId.contains(".")) {
                if (!chapterIds.contains("S" + storyId + "_1")) {
                    chapterIds.add(0, "S" + storyId + "_1");
                }
            } else {
                String indexString = storyId.substring(0, 1);
                if (!chapterIds.contains("E" + indexString + "_1")) {
                    chapterIds.add(0, "E" + indexString + "_1");
                }
            }
        }
    }


    public void clearChapterIds() {
        if(chapterIds != null){
            chapterIds.clear();
        }
    }

    private static class GotoSomedayViews {
        View view;
        ImageView closeButton;
        TextView titleView;
        ListView listView;

        GotoSomedayViews(View v) {
            view = v;
            closeButton = (ImageView) v.findViewById(R.id.iv_close);
            titleView = (TextView) v.findViewById(R.id.game_title);
            listView = (ListView) v.findViewById(R.id.select_listview);
        }
    }

    /**
     * Rows map one to one onto positions in chapterIds.
     */
    private class ChapterAdapter extends BaseAdapter {
        private String storyId;

        public ChapterAdapter(String storyId) {
            this.storyId = storyId;
        }

        @Override
        public int getCount() {
            return chapterIds.size();
        }

        public String getChapterAt(int position) {
            return chapterIds.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getChapterAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChapterViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_goto_someday, parent, false);
                TextView titleView = (TextView) convertView.findViewById(R.id.tv_gotosomeday);
                holder = new ChapterViewHolder(titleView);
                convertView.setTag(holder);
            } else {
                holder = (ChapterViewHolder) convertView.getTag();
            }


            // Rows are labelled by position, 1 to n, through the game_go_back_title format, not by
            // the chapter id they stand for.
            holder.titleView.setText(StringUtil.getResourceStringAndFormat(R.string.game_go_back_title,
                    new Object[]{position + 1}));
            // Set on every bind, not only on inflation, because a recycled row must point at its
            // new position. The chapter id is looked up at click time.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmClear(getChapterAt(position), storyId);
                }
            });

            return convertView;
        }

        private class ChapterViewHolder {
            private TextView titleView;

            public ChapterViewHolder(TextView convertView) {
                titleView = convertView;
            }
        }
    }

    /**
     * Only the positive button acts. It refreshes story progress, posts the chosen chapter id,
     * calls dismiss(), and then tells clearListener, if one is set.
     */
    private void confirmClear(final String target, final String data) {
        MaterialDialog.create(getContext(), StringUtil.getResourceString(R.string.dialog_tips),
                StringUtil.getResourceString(R.string.dialog_clear_data), 0, new MaterialDesignDialogView.DialogClickListener() {
            @Override
            public boolean onPositiveClick() {
                DailyListManager.refreshStoryProgress(true);
                EventBus.getDefault().post(new ChangeChapterEvent(target));
                dismiss();
                if (clearListener != null)
                    clearListener.onClear();
                return true;
            }

            @Override
            public boolean onNegativeClick() {
                return true;
            }
        }).showSafely();
    }

    public void setClearListener(OnClearListener listener) {
        this.clearListener = listener;
    }

    public interface OnClearListener {
        void onClear();
    }
}
