/*
 * Inspects a chat message's requirement string. When it matches a known requirement and the
 * supplied callback has the matching type, it runs the side effect and hands the message to that
 * callback. checkRequireMessage tests both the avatar-appearance and the chapter-purchase
 * requirements; checkRequire tests only the purchase one and reports whether it fired. A null
 * callback counts as a match on the string alone, and dispatch then skips it.
 */
package com.branetix.extramessage.bili.manager;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage.MikoTextMessage;
import com.branetix.extramessage.bili.util.Logger;

public enum RequireManager {
	INSTANCE;

	/** 检查消息需求*/
	public void checkRequireMessage(@Nullable BaseChatMessage miko,
			@Nullable RequireCallback callback) {
		if (miko == null) return;

		if (matchesRequirement(miko, "miko头像出现",
				callback, MikoAvatarRequire.class)) {
			Logger.ds("miko头像出现");
			// The cast holds because matchesRequirement checked isInstance, or the callback is
			// null; the appearance flag is persisted even when the callback is null.
			handleAvatarRequire(miko, (MikoAvatarRequire) callback);
		}

		// 购买章节
		if (isBuyRequirement(miko, "action://buy/chapter/?storyid=3&price=6",
				callback, BuyChapterRequire.class)) {
			Logger.ds(">> 试玩检测:\t\t检查到需要购买");
			handleBuyRequire(miko, (BuyChapterRequire) callback);
		}
	}

	/**
	 * 检查消息是否有安排条件要求，并执行相对应的对条件事件处理的回调
	 *
	 * @return true 如果有安排要求
	 */
	public boolean checkRequire(@Nullable BaseChatMessage miko,
			@Nullable RequireCallback callback) {
		// A null message is safe here because isBuyRequirement returns false for it.
		boolean handled = false;

		// 购买章节
		if (isBuyRequirement(miko, "action://buy/chapter/?storyid=3&price=6",
				callback, BuyChapterRequire.class)) {
			Logger.getInstance().info("buyFree","检查到需要购买");
			handleBuyRequire(miko, (BuyChapterRequire) callback);
			handled = true;
		}
		return handled;
	}

	private boolean matchesRequirement(BaseChatMessage miko, String tag,
			RequireCallback callback, Class target) {
		if (miko == null || TextUtils.isEmpty(tag)) return false;

		boolean matches = false;
		boolean canCallback = false;

		// Matches either the given tag or the variant spelled with a capital M.
		if (TextUtils.equals(miko.getRequirement(), tag) || TextUtils.equals(miko.getRequirement(), "Miko头像出现"))
			matches = true;

		// Null callback: the string match alone decides. Null target class: never. Otherwise both
		// the match and the callback's type are required.
		if (callback == null) {
			canCallback = matches;
		} else if (target == null) {
			canCallback = false;
		} else {
			if (matches && target.isInstance(callback)) canCallback = true;
		}
		return canCallback;
	}

	private boolean isBuyRequirement(BaseChatMessage miko, String tag,
			RequireCallback callback, Class target) {
		if (miko == null || TextUtils.isEmpty(tag)) return false;

		boolean matches = false;
		boolean canCallback = false;

		String str = miko.getRequirement();
		if (str == null) return false;

		if (str.startsWith("action://buy/chapter")) matches = true;

		if (callback == null) {
			canCallback = matches;
		} else if (target == null || !matches) {
			canCallback = false;
		} else {
			if (target.isInstance(callback)) canCallback = true;
		}
		return canCallback;
	}

	private void dispatchRequire(BaseChatMessage miko, RequireCallback callback) {
		if (callback != null) callback.onRequire(miko);
	}

	private void handleAvatarRequire(BaseChatMessage miko,
			MikoAvatarRequire callback) {
		// Persists that the avatar has appeared before the callback runs.
		PrefsStore.putBoolean("has_miko_appeared", true);
		dispatchRequire(miko, callback);
	}

	private void handleBuyRequire(BaseChatMessage miko, BuyChapterRequire callback) {
		dispatchRequire(miko, callback);
	}

	/**
	 * A caller chooses which branch handles it by subclassing this or BuyChapterRequire, since the
	 * type checks use isInstance.
	 */
	public static abstract class MikoAvatarRequire implements
			RequireCallback<MikoTextMessage> {
	}

	public static abstract class BuyChapterRequire implements
			RequireCallback<MikoTextMessage> {
	}

	public interface RequireCallback<T extends BaseChatMessage> {
		void onRequire(T miko);
	}
}
