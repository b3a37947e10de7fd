/*
 * Shows a chat log in a RecyclerView, with each message's type number picking both a row layout
 * and the view holder that fills it. New messages come in through addMessage, which marks them for
 * animation unless fast mode is on. Holders then use that flag to show a loading icon first, or to
 * type the text out, before the content appears. Mikos's text rows highlight a word just unlocked
 * from the dictionary and make it clickable. Photo and timeline rows add their photo id to
 * GameManager each time they are bound. Row clicks go out through userInfoClickHandler observers,
 * and some events go to static listeners that every adapter instance shares.
 */
package com.branetix.extramessage.bili.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.state.StateObservable;
import com.branetix.extramessage.bili.state.StateObserver;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.manager.DictionaryManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.gamemessage.GameMessageImpl;
import com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage.MikoPhotoMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage.MikoTextMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemStatusTipsMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemTimeTipsMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemTimelineMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.usermessage.UserTextMessage;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.DateUtil;
import com.branetix.extramessage.bili.util.FrameAnimation;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.AnimaImageView;
import com.branetix.extramessage.bili.widget.RoundedImageView;
import com.branetix.extramessage.bili.widget.TypeTextView;

import java.io.File;
import java.util.List;

public class ChatAdapter extends BaseRecyclerAdapter {
	
	/**
	 * Receives the typing start and end events of story-ending rows; when null, those events are
	 * dropped.
	 */
	public TypeTextView.OnTypeListener typeViewListener;
	
	/**
	 * Set by the dictionary unlock listener that every LeftViewHolder registers. It is one value
	 * for the whole adapter, so a word stays highlighted in every later text row that contains it
	 * until a new word is unlocked.
	 */
	private String highlightWord;  // 要高亮的词条
	
	/**
	 * Lets statusListener receive status 1 once only. highlightWord clears it after the first
	 * highlight, but only while a statusListener is set.
	 */
	public static boolean isFirstTime;
	
	// 是否显示米可的头像
	private boolean isShowAvatar;
	
	/**
	 * Notified with no payload whenever the Miko avatar, a Miko photo row's avatar or a timeline
	 * row is tapped, just before the user info screen opens.
	 */
	private StateObservable userInfoClickHandler = new StateObservable();
	
	/**
	 * Static, so it is shared by all adapter instances. DynamicViewHolder calls it each time a new
	 * timeline holder is created, not on each bind.
	 */
	public static OnDynamicUpdateListener dynamicListener;
	
	public static OnStatusChangedListener statusListener;
	
	@Override
	public void addData(@NonNull Object data) {
		// The cast means callers must pass BaseChatMessage instances. Routing through addMessage
		// lets the animation flag be set here as well.
		addMessage((BaseChatMessage) data);
	}
	
	@Override
	protected int getViewType(int position, @NonNull Object data) {
		// The message type's TAG_NUMBER is used as the RecyclerView view type, so it has to match
		// the cases in getLayoutResId and getViewHolder.
		return getMessageViewType(position, (BaseChatMessage) data);
	}
	
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Goes through recycleHolder so that the holder's recycled flag is set. A pending delayed
		// text reveal checks that flag before it writes text.
		recycleHolder((BaseViewHolder) holder);
	}
	
	public ChatAdapter(@NonNull Context context, @NonNull List data) {
		super(context, data);
		// The avatar choice is read once here. Later changes come only through setShowAvatar.
		isShowAvatar = AppConfig.hasMikoAppeared();
	}
	
	protected int getMessageViewType(int position, @NonNull BaseChatMessage data) {
		return data.getType().TAG_NUMBER;
	}
	
	@Override
	protected int getLayoutResId(int viewType) {
		// A type number with no case here, such as 3, 7 or 8, returns 0, and getViewHolder then
		// gives it an EmptyViewHolder.
		int itemId = 0;
		switch (viewType) {
			case 0:// "米可"发的文字
				itemId = R.layout.item_chat_left;
				break;
			case 1:// "米可"的照片
				itemId = R.layout.item_chat_left_pic;
				break;
			case 2:// "用户"发的文字
				itemId = R.layout.item_chat_right;
				break;
			case 4:// 米可发布了动态
				itemId = R.layout.item_chat_dynamic;
				break;
			case 5:// 米可离线一段时间后再上线的提示
				itemId = R.layout.item_system_offline_time;
				break;
			case 6:// "米可"上线\离线的提示
				itemId = R.layout.item_chat_system_state;
				break;
			case 9:// 游戏故事结束
				itemId = R.layout.item_story_ending;
				break;
			case 10:// 游戏结束
				// The story id is read when the row is inflated, so story "1" gets the old
				// game-end layout and any other story gets the new one.
				itemId = TextUtils.equals(GameManager.INSTANCE.getCurrentStoryid(), "1") ? R.layout.item_game_end : R.layout.item_game_end_new;
				break;
		}
		return itemId;
	}
	
	// 回收视图
	public void recycleHolder(BaseViewHolder<BaseChatMessage> holder) {
		super.onViewRecycled(holder);
		// A later bind of a LeftViewHolder clears this flag again through setRecycled(false).
		holder.setRecycled(true);
	}
	
	@Override
	protected BaseViewHolder getViewHolder(View itemView, int viewType) {
		BaseViewHolder holder;
		switch (viewType) {
			case 0:// "米可"发的文字
				holder = new LeftViewHolder(itemView, viewType);
				break;
			case 1:// "米可"的照片
				holder = new LeftPicViewHolder(itemView, viewType);
				break;
			case 2:// "用户"发的文字
				holder = new RightViewHolder(itemView, viewType);
				break;
			case 4:// 米可发布了动态
				holder = new DynamicViewHolder(itemView, viewType);
				break;
			case 5:// 米可离线一段时间后再上线的提示
				holder = new TimeTipsViewHolder(itemView, viewType);
				break;
			case 6:// "米可"上线\离线的提示
				holder = new StatusTipsViewHolder(itemView, viewType);
				break;
			case 9:// 游戏故事结束
				holder = new StoryEndViewHolder(itemView, viewType);
				break;
			case 10:  // 游戏结束
				holder = new ChatMessageHolder(itemView, viewType);
				break;
			default:
				// Unknown types are backed by a fresh Space view instead of itemView, so nothing
				// is drawn for them.
				holder = new EmptyViewHolder(new Space(context), viewType);
				break;
		}
		return holder;
	}
	
	// 设置是否显示米可的头像
	public void setShowAvatar(boolean showAvatar) {
		isShowAvatar = showAvatar;
		// Only turning the avatar on redraws every row. Turning it off changes rows only when they
		// are next bound.
		if (isShowAvatar) {
			notifyDataSetChanged();
		}
	}
	
	
	// 添加消息
	public void addMessage(@NonNull BaseChatMessage message) {
		super.addData(message);
		if (!AppConfig.fastMode) {
			message.setNeedAnima(true);
		}
	}
	
	// 显示静态头像挂件
	private void showStaticPendant(AnimaImageView pendant1View, AnimaImageView pendant2View) {
		pendant1View.setVisibility(View.VISIBLE);
		pendant2View.setVisibility(View.GONE);
		pendant1View.setBackgroundResource(R.drawable.pendant_t1_s1_01);
	}
	
	// 播放vip头像挂件
	private void playVipPendant(Activity activity, AnimaImageView pendant1View, AnimaImageView pendant2View) {
		pendant1View.setVisibility(View.GONE);
		pendant2View.setVisibility(View.VISIBLE);
		// Frame animation over the VIP3 frame resources, drawn on the second pendant layer. The
		// listener below does nothing on any event.
		FrameAnimation mMikoAnima = new FrameAnimation(pendant2View, MyUtil.getResFromT2S1(activity), 500, true);
		mMikoAnima.setAnimationListener(new FrameAnimation.AnimationListener() {
			
			@Override
			public void onAnimationStart() {
			}
			
			@Override
			public void onAnimationEnd() {
			}
			
			@Override
			public void onAnimationRepeat() {
			}
		});
	}
	
	// 更新头像挂件, 只有vip3有动画
	private void updatePendants(Activity activity, AnimaImageView pendant1View, AnimaImageView pendant2View) {
		// VIP level 1 hides both pendant layers and level 2 shows the static pendant. Level 3
		// plays the animated one. If the player is logged in but has any other level, the views
		// keep whatever visibility they had from an earlier bind.
		if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
			switch (MyUtil.getVipLevel()) {
				case 1:
					pendant1View.setVisibility(View.GONE);
					pendant2View.setVisibility(View.GONE);
					break;
				case 2:
					showStaticPendant(pendant1View, pendant2View);
					break;
				case 3:
					playVipPendant(activity, pendant1View, pendant2View);
					break;
			}
		} else {
			pendant1View.setVisibility(View.GONE);
			pendant2View.setVisibility(View.GONE);
		}
	}
	
	/**
	 * "米可"发的文字消息
	 */
	private class LeftViewHolder extends BaseViewHolder implements View.OnClickListener {
		
		// 米可的头像
		AnimaImageView avatarView;
		// 头像挂件(静态)
		AnimaImageView pendant1View;
		// 头像挂件的动画层
		AnimaImageView pendant2View;
		// 聊天信息文字
		TextView messageText;
		// 加载提示
		ImageView loadingView;
		
		@Override
		public void onBindData(Object data, int position) {
			bindText((MikoTextMessage) data, position);
		}
		
		LeftViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			// The views are looked up once per holder and reused on every bind.
			avatarView = (AnimaImageView) findViewById(R.id.avatar);
			pendant1View = (AnimaImageView) findViewById(R.id.pendant_1);
			pendant2View = (AnimaImageView) findViewById(R.id.pendant_2);
			messageText = (TextView) findViewById(R.id.message);
			loadingView = (ImageView) findViewById(R.id.loading);
			
			avatarView.setOnClickListener(this);
			UIHelper.startAnimaListOverAndroid5(loadingView);
			
			// Registered again for every new LeftViewHolder. Whichever registration fires writes
			// the unlocked word into the shared highlightWord.
			DictionaryManager.setUnlockListener(new DictionaryManager.UnlockListener() {
				@Override
				public void onWordUnlocked(String word) {
					highlightWord = word;
				}
			});
		}
		
		public void bindText(final MikoTextMessage message, int position) {
			String text = message.getContents(GameManager.INSTANCE.getLanguage());
			final SpannableString spanText = new SpannableString(text);
			
			// 词典解锁
			final String dicWords = message.getDictionary();
			// The unlock runs before the highlight check below. If the unlock listener fires
			// during this call, the newly unlocked word can already be highlighted in this same
			// message.
			if (dicWords != null && message.getId() != null) {
				DictionaryManager.getInstance().unlockByMessageId(message.getId(), dicWords);
			}
			
			// 更新头像挂件
			updatePendants((Activity) getContext(), pendant1View, pendant2View);
			// Cleared first so that a recycled row does not keep showing the old message's text
			// while the loading icon is up.
			messageText.setText("");
			// 显示米可的头像
			int resid = isShowAvatar ? AppConfig.defaultAvatarRes : R.drawable.unknow_miko_avatar;
			GlideImageLoader.getInstance().displayFileImage(resid, avatarView);
			
			// 判断该词汇是否需要高亮显示
			if (StringUtil.noEmpty(highlightWord) && text.contains(highlightWord) && StringUtil.noEmpty(dicWords)) {
				Logger.ds(">> 高亮显示词条...");
				highlightWord(text, highlightWord, spanText);
			}
			
			if (message.isNeedAnima()) {// 动画切换加载状态与消息显示状态
				loadingView.setVisibility(View.VISIBLE);
				
				// A tag holding this message means its delayed reveal is already queued.
				// Rebinding it during the wait must not queue a second one.
				if (messageText.getTag() != message) {
					// 根据输入中耗时效果,等待后切换布局显示
					messageText.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The row is left alone if it has since been bound to another message.
							if (messageText.getTag() == message) {
								loadingView.setVisibility(View.GONE);
								messageText.setVisibility(View.VISIBLE);
								// The text is not set if the holder was recycled while waiting.
								if (!isRecycled()) {
									messageText.setText(spanText);// 异步延迟显示文字
								}
								messageText.setTag(null);
							}
							// Clearing needAnima sends every later bind of this message down
							// the immediate branch.
							message.setNeedAnima(false);
						}
					}, message.getInputTime());
				}
				// Resets the flag that recycleHolder set, so a reused holder can show its text
				// once the delay is over.
				setRecycled(false);
				messageText.setTag(message);
			} else {
				loadingView.setVisibility(View.GONE);
				messageText.setVisibility(View.VISIBLE);
				messageText.setText(spanText);
				messageText.setTag(null);
			}
		}
		
		// 高亮要显示的词条
		public void highlightWord(String allword, String keyword, SpannableString spanText) {
			// Only the first occurrence gets the spans. For the text "see the moon" and keyword
			// "moon", start is 8 and end is 12. The caller has already checked contains, so the
			// indexOf guards below never change those values.
			int start = allword.indexOf(keyword);
			int end = allword.indexOf(keyword) + keyword.length();
			int color = ChatAdapter.this.context.getResources().getColor(R.color.ui_highlight_blue);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);  // 设置文字颜色
			UnderlineSpan underlineSpan = new UnderlineSpan();  // 设置下划线
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.05f);  // 设置文字大小
			DicClickSpan clickSpan = new DicClickSpan(keyword);
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);  // 粗体
			if (start < 0)
				start = 0;
			if (end < 0)
				end = 0;
			spanText.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanText.setSpan(underlineSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanText.setSpan(sizeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanText.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanText.setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Spans from ClickableSpan only receive taps when the TextView uses
			// LinkMovementMethod. Without this line, DicClickSpan would never fire.
			messageText.setMovementMethod(LinkMovementMethod.getInstance());
			messageText.setHighlightColor(ChatAdapter.this.context.getResources().getColor(R.color.ui_highlight_show));
			// Without a listener, isFirstTime stays unchanged, so the first highlight shown after
			// a listener is set still sends status 1.
			if (statusListener != null) {
				if (isFirstTime) {
					statusListener.onStatusChanged(1);
				}
				Logger.ds("是否要显示通知 isFirstTime: " + isFirstTime);
				isFirstTime = false;
			}
		}
		
		@Override
		public void onClick(View v) {
			// Observers are notified before the user info screen is opened.
			userInfoClickHandler.dispatchStateChanged();
			ActivityLauncher.startToUserInfoActivity(v.getContext());
		}
	}
	
	private class RightViewHolder extends BaseViewHolder implements View.OnClickListener {
		
		// 聊天信息文字
		TextView        messageText;
		ImageView		loadingView;
		RoundedImageView userIconView;
		AnimaImageView  pendant1View;
		AnimaImageView  pendant2View;
		
		@Override
		public void onBindData(Object data, int position) {
			bindUserText((UserTextMessage) data, position);
		}
		
		RightViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			messageText = (TextView) findViewById(R.id.message);
			loadingView = (ImageView) findViewById(R.id.loading);
			userIconView = (RoundedImageView) findViewById(R.id.iv_user_icon);
			pendant1View = (AnimaImageView) findViewById(R.id.pendant_1);
			pendant2View = (AnimaImageView) findViewById(R.id.pendant_2);
			
			UIHelper.startAnimaListOverAndroid5(loadingView);
			userIconView.setOnClickListener(this);
		}
		
		public void bindUserText(UserTextMessage message, int position) {
			// needAnima is forced off, so user rows never use a delayed reveal. Rows loaded from
			// history and new rows both show their text at once.
			messageText.setText("");
			message.setNeedAnima(false);
			String operator = message.getId();

			// Pendants are first set by VIP level. The login check below then hides them again for
			// players who are not logged in.
			updatePendants((Activity) getContext(), pendant1View, pendant2View);
			
			// 未登录时隐藏头像和挂件
			if (!GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
				userIconView.setVisibility(View.GONE);
				pendant1View.setVisibility(View.GONE);
				pendant2View.setVisibility(View.GONE);
			} else {
				userIconView.setVisibility(View.VISIBLE);
				
				// 加载用户头像
				File avartarFile = new File(GameManager.INSTANCE.getLocalPlayerInfo().getUserAvatarPath());
				// If there is no avatar file on disk, the icon is hidden instead of showing a
				// placeholder.
				if (avartarFile.exists()) {
					GlideImageLoader.getInstance().displayImageWithTimestamp(avartarFile.getAbsolutePath(), userIconView, true);
				} else {
					userIconView.setVisibility(View.GONE);
				}
			}
			
			// 消息id为空时显示加载动画
			if (TextUtils.isEmpty(operator)) {
				loadingView.setVisibility(View.VISIBLE);
				messageText.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.GONE);
				messageText.setVisibility(View.VISIBLE);
				messageText.setText(message.getContents(GameManager.INSTANCE.getLanguage()));
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_user_icon:
					// Only the user icon is handled. -1 is passed through to the homepage launcher
					// unchanged.
					ActivityLauncher.startToHomepageActivity(getContext(), -1);
					break;
			}
		}
	}
	
	private class EmptyViewHolder extends BaseViewHolder {
		@Override
		public void onBindData(Object data, int position) {
			bindMessage((BaseChatMessage) data, position);
		}
		
		EmptyViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
		}
		
		/**
		 * Left empty on purpose: unknown message types bind nothing.
		 */
		public void bindMessage(BaseChatMessage message, int position) {
		}
	}
	
	private class LeftPicViewHolder extends BaseViewHolder implements View.OnClickListener {
		
		// 头像(米可)
		AnimaImageView avatarView;
		AnimaImageView pendant1View;
		AnimaImageView pendant2View;
		
		ImageView photoView;
		ImageView loadingView;
		
		@Override
		public void onBindData(Object data, int position) {
			bindPhoto((MikoPhotoMessage) data, position);
		}
		
		LeftPicViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			avatarView = (AnimaImageView) findViewById(R.id.avatar);
			pendant1View = (AnimaImageView) findViewById(R.id.pendant_1);
			pendant2View = (AnimaImageView) findViewById(R.id.pendant_2);
			
			photoView = (ImageView) findViewById(R.id.message);
			loadingView = (ImageView) findViewById(R.id.loading);
			
			avatarView.setOnClickListener(this);
			// This listener is replaced in bindPhoto, so after the first bind a photo tap opens
			// the video card and not the user info screen.
			photoView.setOnClickListener(this);
			UIHelper.startAnimaListOverAndroid5(loadingView);
		}
		
		public void bindPhoto(final MikoPhotoMessage message, int position) {
			// 显示米可的头像
			int resid = isShowAvatar ? AppConfig.defaultAvatarRes : R.drawable.unknow_miko_avatar;
			GlideImageLoader.getInstance().displayFileImage(resid, avatarView);
			
			// 显示缩略图
			int thumbWidth = AppConfig.screenWidth * 12 / 25;
			int thumbHeight = thumbWidth * 4 / 3;
			// Photos have no typing delay, so the loading icon is hidden at once whatever the
			// animation flag says.
			loadingView.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			String photoid = message.getPhotoid();
			// Uses the cleaned photo name with the "_t" suffix to find the drawable resource for
			// the thumbnail.
			int resId = ImageXManager.getResourceId(GameManager.INSTANCE.cleanPhotoName(photoid), "_t");
			GlideImageLoader.getInstance().displayFileImageSize(resId, photoView, thumbWidth, thumbHeight);
			
			// 更新头像挂件
			updatePendants((Activity) getContext(), pendant1View, pendant2View);
			
			Logger.ds("-- 添加图鉴: " + message.getPhotoid());
			// Runs on every bind, not just the first time the row is shown, so scrolling the row
			// back into view records the photo again and refreshes the gallery again.
			GameManager.INSTANCE.putPhoto(message.getPhotoid());
			MyUtil.refreshGallery();
			
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isvip3 = MyUtil.isVip3();
					// The application context is passed here instead of the row's context. The
					// VIP3 flag is read at tap time, not at bind time.
					ActivityLauncher.startToVideoCardActivity(EXmsgApp.getContext(), isvip3, message.getPhotoid());
				}
			});
		}
		
		@Override
		public void onClick(View v) {
			userInfoClickHandler.dispatchStateChanged();
			ActivityLauncher.startToUserInfoActivity(v.getContext());
		}
	}
	
	private class TimeTipsViewHolder extends BaseViewHolder {
		
		// 时间文字
		TextView timeText;
		
		@Override
		public void onBindData(Object data, int position) {
			bindTime((SystemTimeTipsMessage) data, position);
		}
		
		TimeTipsViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			timeText = (TextView) findViewById(R.id.time);
		}
		
		public void bindTime(SystemTimeTipsMessage message, int position) {
			// Turns the stored timestamp into a descriptive time through DateUtil.
			String timeText = DateUtil.getDescriptionTimeFromTimestamp(message.getTime());
			this.timeText.setText(timeText);
		}
	}
	
	private class StatusTipsViewHolder extends BaseViewHolder {
		
		// 状态文字
		TextView stateText;
		
		@Override
		public void onBindData(Object data, int position) {
			bindStatus((SystemStatusTipsMessage) data, position);
		}
		
		StatusTipsViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			stateText = (TextView) findViewById(R.id.state);
		}
		
		public void bindStatus(SystemStatusTipsMessage message, int position) {
			// The color is picked from the ZH_CN text, but the text shown is in the current
			// language. The online/offline color is therefore the same for every language.
			String status = message.getContents(IMessage.Language.ZH_CN);
			// When the text is empty, neither color nor text is set, so a reused row keeps what it
			// showed before.
			if (!TextUtils.isEmpty(status)) {
				if (status.contains("上线") || status.contains("TCP")) { // 上线与离线提示使用不同的文字颜色
					stateText.setTextColor(UIHelper.getResourceColor(R.color.online_text_color));
				} else {
					stateText.setTextColor(UIHelper.getResourceColor(R.color.offline_text_color));
				}
				stateText.setText(message.getContents(GameManager.INSTANCE.getLanguage()));
			}
		}
	}
	
	private class DynamicViewHolder extends BaseViewHolder {
		
		// 动态文字
		TextView dynamicText;
		// 瞧一眼
		Button dynamicButton;
		// 查看动态
		LinearLayout dynamicLayout;
		
		@Override
		public void onBindData(Object data, int position) {
			bindDynamic((SystemTimelineMessage) data, position);
		}
		
		DynamicViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			dynamicText = (TextView) findViewById(R.id.tx_dynamic);
			dynamicButton = (Button) findViewById(R.id.btn_dynamic);
			dynamicLayout = (LinearLayout) findViewById(R.id.dynamic_layout);
			
			dynamicLayout.setOnClickListener(dynamicClickListener);
			dynamicButton.setOnClickListener(dynamicClickListener);
			
			// Fires when the holder is created, not when a message is bound. Rebinding a recycled
			// timeline holder does not notify the listener again.
			if (dynamicListener != null) {
				Logger.d("去更新");
				dynamicListener.onDynamicUpdate();
			}
		}
		
		public void bindDynamic(SystemTimelineMessage message, int position) {
			dynamicText.setText(R.string.game_dynamic_tips);
			
			// 更新图鉴
			String photoid = message.getPhotoid();
			// Like photo rows, each bind calls putPhoto and refreshGallery again for the same id.
			if (photoid != null) {
				Logger.ds(">> Miko发布了动态 - 添加图鉴: " + photoid);
				GameManager.INSTANCE.putPhoto(photoid);
				MyUtil.refreshGallery();
			} else {
				Logger.ds(">> Miko发布了动态 - 没有成功添加图鉴: " + photoid);
			}
		}
		
		/**
		 * Built as a field initializer, so it already exists when the constructor runs. It is
		 * shared by the layout and the button.
		 */
		private View.OnClickListener dynamicClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userInfoClickHandler.dispatchStateChanged();
				ActivityLauncher.startToUserInfoActivity(v.getContext());
			}
		};
	}
	
	// 故事结束状态
	private class StoryEndViewHolder extends BaseViewHolder {
		
		TypeTextView storyEndText;
		
		@Override
		public void onBindData(Object data, int position) {
			bindStoryEnd((GameMessageImpl) data, position);
		}
		
		StoryEndViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			storyEndText = (TypeTextView) findViewById(R.id.tx_story_end);
			// Forwards typing events to the adapter-level typeViewListener. The listener is read
			// at each event, so setting it after this holder was created still works.
			storyEndText.setOnTypeViewListener(new TypeTextView.OnTypeListener() {
				@Override
				public void onTypeStart() {
					if (typeViewListener != null) {
						typeViewListener.onTypeStart();
					}
				}
				
				@Override
				public void onTypeEnd() {
					if (typeViewListener != null) {
						typeViewListener.onTypeEnd();
					}
				}
			});
		}
		
		public void bindStoryEnd(final GameMessageImpl message, int position) {
			// The text starts typing after the message's next-message delay. The flag is cleared
			// right away, not when typing starts, so a rebind during the wait sets the text
			// directly while the queued typing still runs.
			if (message.isNeedAnima()) {
				storyEndText.postDelayed(new Runnable() {
					@Override
					public void run() {
						storyEndText.typeText(message.getContents(GameManager.INSTANCE.getLanguage()));
					}
				}, message.getNextMessageDelayTime());
				message.setNeedAnima(false);
			} else {
				storyEndText.setText(message.getContents(GameManager.INSTANCE.getLanguage()));
			}
		}
	}
	
	// 重写的可点击词条
	private class DicClickSpan extends ClickableSpan {
		
		private final int type = 2;
		private String word;  // 要点击的词
		
		public DicClickSpan(String word) {
			this.word = word;
		}
		
		@Override
		public void onClick(View widget) {
			// The word captured when the span was built is the key used to look up the dictionary
			// card.
			Logger.ds("点击了词条: " + word);
			// 展示词汇的数据卡
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					DictionaryData data = DictionaryManager.getInstance().findDictionaryByTitle(word);
					if (data != null) {
						Logger.ds("内容：" + data.getContent());
						ActivityLauncher.startToDataCardActivity(ChatAdapter.this.context, 1, word, data.getContent());
					} else
						Logger.d("找不到相应的\"" + word + "\"词典...");
				}
			});
		}
	}
	
	public void setTypeViewListener(TypeTextView.OnTypeListener typeViewListener) {
		this.typeViewListener = typeViewListener;
	}
	
	public void addObserver(StateObserver observer) {
		// Any exception thrown while registering is printed and swallowed, so the caller is never
		// told that registration failed.
		try {
			userInfoClickHandler.registerObserver(observer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setDynamicListener(OnDynamicUpdateListener listener) {
		// Static: setting it replaces the listener for all adapter instances.
		dynamicListener = listener;
	}
	
	public interface OnDynamicUpdateListener {
		void onDynamicUpdate();
	}
	
	public static void setStatusListener(OnStatusChangedListener listener) {
		// Static and shared like dynamicListener. It receives status 1 from highlightWord.
		statusListener = listener;
	}
	
	public interface OnStatusChangedListener {
		void onStatusChanged(int status);
	}
}
