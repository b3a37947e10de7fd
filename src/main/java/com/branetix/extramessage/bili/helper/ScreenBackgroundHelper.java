/*
 * Picks a chat background drawable for an image key and loads it into an ImageView through
 * GlideImageLoader. On first use it chooses, from a fixed list of resolutions, the one whose
 * width-to-height ratio is nearest the screen's and caches it as a "WxH" key. Drawable names are
 * then built as prefix_WxH and looked up by name, with a fixed 768x1024 drawable as the fallback
 * when no such resource exists. The last key and its resolved id are cached in static fields
 * shared by all callers, so a repeated key skips resolution.
 */
package com.branetix.extramessage.bili.helper;

import android.support.annotation.DrawableRes;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ScreenBackgroundHelper {
	/**
	 * Candidate resolutions as width/height pairs; detectScreenSizeKey sorts this list in place,
	 * so its order differs after the first detection.
	 */
	private static final List<Pair<Integer, Integer>> screenSizes = new ArrayList<>();

	static {
		screenSizes.add(Pair.create(320,480));
		screenSizes.add(Pair.create(640,960));
		screenSizes.add(Pair.create(640,1136));
		screenSizes.add(Pair.create(750,1334));
		screenSizes.add(Pair.create(768,1024));
		screenSizes.add(Pair.create(1242,2208));
		screenSizes.add(Pair.create(1536,2048));
	}

	/**
	 * Cached screen key, last image key and its drawable id; all start empty or zero and live for
	 * the whole process.
	 */
	private static String screenSizeKey;
	private static String lastImageKey;
	@DrawableRes
	private static int backgroundRes;

	public final static void loadBackground(ImageView imageView, String imageKey) {
		if(imageView == null) return;
		// Detection runs only while the key is empty, so it must be set here before
		// buildResourceName uses it.
		if(TextUtils.isEmpty(screenSizeKey)) {
			screenSizeKey = detectScreenSizeKey();
		}
		int resId;
		// TextUtils.equals treats two nulls as equal, so a first call with a null key takes the
		// else branch and uses the initial backgroundRes of 0.
		if (!TextUtils.equals(imageKey, lastImageKey)) {
			lastImageKey = imageKey;
			resId = resolveBackgroundRes(imageKey);
			backgroundRes = resId;
		} else {
			resId = backgroundRes;
		}
		// An unmatched key reaches this call with -1 as the resource id.
		GlideImageLoader.getInstance().displayFileImageFull(resId, imageView, false, R.color.black, R.color.black, R.color.black);
	}


	private static String detectScreenSizeKey(){
		// Example: a 1080x1920 screen has ratio 0.5625, which 1242x2208 matches exactly, so the
		// key becomes "1242x2208".
		int width = UIHelper.getScreenWidthPix(null);
		int height = UIHelper.getScreenHeightPix(null);
		//屏幕的宽高比
		final float ratio = (float)width/(float) height;

		//按与屏幕宽高比的接近程度排序，最接近的排在最前
		Collections.sort(screenSizes, new Comparator<Object>() {
			private int compareSizes(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {

				float ratio1 = (float) o1.first / (float) o1.second;
				float ratio2 = (float) o2.first / (float) o2.second;

				float result = Math.abs(ratio-ratio1)-Math.abs(ratio-ratio2);
				if (result>0){
					return 1;
				} else if (result<0) {
					return -1;
				}else {
					return 0;
				}
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareSizes((Pair<Integer, Integer>) lhs, (Pair<Integer, Integer>) rhs);
			}
		});


		// After sorting, the first entry is the closest ratio; Collections.sort is stable, so on a
		// tie the pair added earlier in the static block wins.
		Pair<Integer,Integer> size = screenSizes.get(0);

		return String.format(Locale.getDefault(), "%sx%s",String.valueOf(size.first), String.valueOf(size.second));
	}

	/**
	 *
	 * @param imageKey 背景图床对应的key
	 * @return 图片的resId，如果key无法匹配，会返回-1
	 */
	private static int resolveBackgroundRes(String imageKey) {
		int resId = -1;
		if (StringUtil.checkEquals(imageKey, "1", "1.1")) {
			resId = resolveDrawableId(buildResourceName("chat_background"), R.drawable.chat_background_768x1024);

		} else if (StringUtil.checkEquals(imageKey, "2.1")) {
			resId = resolveDrawableId(buildResourceName("chat_background"), R.drawable.chat_background_new_768x1024);

		} else if (StringUtil.checkEquals(imageKey, "2")) {
			resId = resolveDrawableId(buildResourceName("chat_background_new"), R.drawable.chat_background_new_768x1024);

		} else if (StringUtil.checkEquals(imageKey, "3")) {
			resId = resolveDrawableId(buildResourceName("chat_background"), R.drawable.chat_background_new_768x1024);

		} else if (StringUtil.checkEquals(imageKey, "4")) {
			resId = resolveDrawableId(buildResourceName("chat_background"), R.drawable.chat_background_new_768x1024);

		} else if (StringUtil.checkEquals(imageKey, "5")) {
			resId = resolveDrawableId(buildResourceName("chat_background"), R.drawable.chat_background_new_768x1024);

		}
		return resId;
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name; that case and any exception keep the
	 * supplied default id.
	 */
	private static int resolveDrawableId(String name, int defaultResId) {
		int resId = defaultResId;
		if(!TextUtils.isEmpty(name)) {
			try {
				int imageResource = EXmsgApp.getContext().getResources().getIdentifier(name, "drawable", EXmsgApp.getInstance().getApplicationInfo().packageName);

				if(imageResource != 0 && imageResource != -1) {
					resId = imageResource;
				} else {
					Logger.ds("没有找到此图片id: " + imageResource);
				}
			} catch(Exception e) {
				e.printStackTrace();
				Log.e("ScreenBackgroundHelper", e.getMessage());
			}
		}
		return resId;
	}

	/**
	 * Example: prefix "chat_background" with screen key "750x1334" gives
	 * "chat_background_750x1334"; a null or empty prefix returns null, which makes
	 * resolveDrawableId keep its default.
	 */
	private static String buildResourceName(String prefix) {
		String name = null;
		if(!TextUtils.isEmpty(prefix)) {
			//去除前缀
			String prefixResName = prefix;
			if(prefix.startsWith("R.drawable."))
				prefixResName = prefix.replace("R.drawable.", "");

			//prefix_screenSize
			final String format = "%s_%s";
			name = String.format(Locale.getDefault(), format,prefixResName, screenSizeKey);
		}
		return name;
	}
}
