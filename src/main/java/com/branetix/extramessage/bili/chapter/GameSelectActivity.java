/*
 * Hosts a four-tab pager of chapter, photo gallery, dictionary and daily fragments, keeping the
 * tab text colors in step with the current page whether the user taps a tab or swipes. On creation
 * it reads intent extras that pick the starting page and a buy-popup flag for the chapter
 * fragment. For a logged-in player whose purchases have not been synced, it schedules a restore
 * that fetches records from the server, writes them to the local trade table and authorizes each
 * product. EventBus events let other components close this activity or refresh the chapter list,
 * which is also refreshed on every resume after the first and after a successful restore.
 */
package com.branetix.extramessage.bili.chapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseFragmentActivity;
import com.branetix.extramessage.bili.busevents.CallToCloseEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshAvatarEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshGameStateEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.chapter.frag.ChapterSelectFragment;
import com.branetix.extramessage.bili.chapter.frag.DailyFragment;
import com.branetix.extramessage.bili.chapter.frag.DictionaryFragment;
import com.branetix.extramessage.bili.chapter.frag.PhotoGalleryFragment;
import com.branetix.extramessage.bili.db.ChapterAuthUtils;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.helper.ProgressDialog2;
import com.branetix.extramessage.bili.helper.ScreenBackgroundHelper;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.PurchaseInfo;
import com.branetix.extramessage.bili.request.PurchaseRecordsRequest;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.GameStateUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.SwitchActivityTransitionUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GameSelectActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Source-only marker for selectPage's page argument, discarded at compile time; the valid
	 * values are the SELECT_PAGE constants below.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface SelectPage {
	}


	/**
	 * Page ids double as ViewPager positions: getItem, onPageSelected and the intent code all rely
	 * on 0 to 3 mapping to chapter, photo, dictionary and daily in that order.
	 */
	private static final int SELECT_PAGE_1 = 0;
	private static final int SELECT_PAGE_2 = 1;
	private static final int SELECT_PAGE_3 = 2;
	private static final int SELECT_PAGE_4 = 3;

	private ImageView ivBackground;//背景
	private ImageView closeButton;
	private ImageView moreButton;
	private TextView restoreBoughtView;
	//标签
	private TextView selectChapterTab;
	private TextView selectPhotoTab;
	private TextView selectDictionaryTab;
	private TextView selectDailyTab;//日常

	// 恢复购买，正在更新进度对话框
	private ProgressDialog2 syncDialog;

	private ChapterSelectFragment chapterFragment;
	private PhotoGalleryFragment photoFragment;
	private DictionaryFragment dictionaryFragment;
	private DailyFragment dailyFragment;

	private ViewPager pageViewPager;
	private SelectPagerAdapter pagerAdapter;

	/**
	 * Copied from the intent in onCreate and handed to the chapter fragment as an argument.
	 */
	private boolean showBuyPopup = false;

	/**
	 * Lets the first onResume, which follows onCreate directly, skip refreshing the chapter list;
	 * later resumes refresh it.
	 */
	private boolean firstResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_select);
		// The guard keeps a second register call from throwing for an already registered
		// subscriber; onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		// Must be read before initViews, because that method passes this flag to the
		// chapter fragment's arguments.
		showBuyPopup = getIntent().getBooleanExtra("showBuyPopup",
				false);
		initViews();
		ScreenBackgroundHelper.loadBackground(ivBackground,
				GameManager.INSTANCE.getCurrentStoryid());
		firstResume = true;

		// Built before the delayed restore is scheduled because initTitleBar's callbacks show and
		// dismiss this dialog.
		syncDialog = ProgressDialog2.create(this, StringUtil
				.getResourceString(R.string.dialog_syncing_save), Gravity.CENTER,
				0);

		final boolean hasSync = PrefsStore.getBoolean("has_sync", false);
		final boolean needRestoreByTicket = PrefsStore.getBoolean(
				"needRestoreByTicket", true);
		// 是否需要恢复购买
		if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()
				&& (!hasSync || needRestoreByTicket)) {
			// Example: the first launch after login has has_sync false and needRestoreByTicket
			// defaulting to true, so a restore runs after 800 ms; after a successful sync both
			// flags block it on later launches, while a failed request leaves has_sync false and
			// the restore runs again next time.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Cleared before the request is sent, so the ticket-based restore runs once
					// whether or not the request succeeds.
					PrefsStore.putBoolean("needRestoreByTicket", false);
					GameSelectActivity.this.restorePurchases(true);
				}
			}, 800);
		}
		// Code 1, 2 or 3 opens the photo, dictionary or daily page; 0 (the value when the extra is
		// missing) or any other value keeps the chapter page that initViews selected.
		int code = getIntent().getIntExtra("code", 0);

		switch (code) {
			case 1:
				selectPage(SELECT_PAGE_2, true);
				break;

			case 2:
				selectPage(SELECT_PAGE_3, true);
				break;

			case 3:
				selectPage(SELECT_PAGE_4, true);
				break;

			default:
				break;
		}

		DailyListManager.refreshStoryProgress(false);

		MyUtil.requestPermissionForStorage(this);
	}

	@Subscribe
	public void onEventMainThread(CallToCloseEvent event) {
		// Only closes when the event names this class's simple name, GameSelectActivity, so close
		// events aimed at other screens are ignored.
		if (event != null && TextUtils.equals(event.getClassName(), this.getClass().getSimpleName())) {
			finish();
		}
	}

	@Subscribe
	public void onEventMainThread(final CallToRefreshGameStateEvent event) {
		// Rebuilds the chapter list from GameStateUtil's current chapter states whenever another
		// component posts a game-state refresh.
		if (chapterFragment != null) {
			chapterFragment.updateList(GameStateUtil.getChapterStateList());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	//恢复购买
	private void restorePurchases(boolean showDialog) {
		List<TradeTable> list = DatabaseController.getInstance().queryTradeInfoList();
		// showDialog true, or an empty trade table, sends the flow to the server sync in
		// initTitleBar; otherwise the stored trades are re-checked locally.
		if (showDialog || ToolUtil.isListEmpty(list) /* 需要同步到 */) {
			initTitleBar();
			return;
		}

		boolean has = false;
		for (TradeTable tradeTable : list) {
			// The check is called before || so it runs for every row even after has is already
			// true; reversing the operands would skip later rows once one passes.
			has = ChapterAuthUtils.checkAuthAndRefreshState(tradeTable.getProductId(),
					tradeTable.getAuth()) || has;
		}

		// Any row that passed the check counts as a restore: a CallToRefreshAvatarEvent is posted
		// and the success dialog appears; if none passed, a failure toast shows.
		if (has) {
			EventBus.getDefault().post(new CallToRefreshAvatarEvent());
			showMessageDialog(StringUtil.getResourceString(R.string.dialog_restore_success));
			return;
		}

		ToastUtil.showToastShort(StringUtil.getResourceString(R.string
				.dialog_restore_failed));
	}

	private void initTitleBar() {

		// onStart shows the sync dialog only for a cached response, and both onFailure and
		// onSuccess dismiss it.
		PurchaseRecordsRequest request = new PurchaseRecordsRequest();
		request.setListener(new ResponseListener() {
			@Override
			public void onStart(ApiResponse response) {
				if (response.isFromCache()) {
					// 如果同步的话显示同步框
					syncDialog.show();
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				syncDialog.dismiss();
				ToastUtil.showToastShort(response.getMessage());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ApiResponse response) {
				syncDialog.dismiss();

                /* 存储同步好的标记 */
				PrefsStore.putBoolean("has_sync", true);

				// has_sync is already stored above even when this list is empty, so an empty
				// result ends in the failure toast yet still counts as synced for onCreate's
				// check.
				List<PurchaseInfo> dataList = (List<PurchaseInfo>) response.getDataList();
				boolean has = false;
				if (!ToolUtil.isListEmpty(dataList)) {
					for (PurchaseInfo purchase : dataList) {
						Logger.getInstance().info("restorebuy", purchase.toString());
						// Each server record becomes a trade row with a freshly generated auth
						// value and the restore channel label, is stored through
						// addOrUpdateTradeInfo, and its product is then authorized with
						// ChapterAuthUtils.authGame.
						TradeTable tradeTable = new TradeTable();
						tradeTable.setProductId(purchase.getProduct_id());
						tradeTable.setAuth(ChapterAuthUtils.auth());
						tradeTable.setGiftCode(purchase.getPromotion_code_id());
						tradeTable.setCreatetime(purchase.getPurchase_time());
						tradeTable.setTradeChannel("恢复内购");

						tradeTable.setAvatarLevel(CoverResources.getFeedName(purchase.getProduct_id()));

						DatabaseController.getInstance().addOrUpdateTradeInfo(tradeTable);
						ChapterAuthUtils.authGame(purchase.getProduct_id());
						has = true;
					}
				}


				// has is true as soon as the server returned one record, so success here does not
				// depend on the authorization results.
				if (has) {
					EventBus.getDefault().post(new CallToRefreshAvatarEvent());
					showMessageDialog(StringUtil.getResourceString(R.string
							.dialog_restore_success));
					return;
				}

				ToastUtil.showToastShort(StringUtil.getResourceString(R.string
						.dialog_restore_failed));
			}
		});
		request.sendPost(true);
	}

	private void showMessageDialog(String message) {
		// On the positive click the chapter list is rebuilt so chapters authorized by the restore
		// show their new state; both handlers return true.
		MaterialDialog messageDialog = MaterialDialog.create(this, "",
				message, 1,
				new MaterialDesignDialogView.DialogClickListener() {

					@Override
					public boolean onPositiveClick() {
						if (chapterFragment != null)
							chapterFragment
									.updateList(GameStateUtil.getChapterStateList());
						return true;
					}

					@Override
					public boolean onNegativeClick() {
						return true;
					}
				});
		messageDialog.showSafely();
	}

	private void initViews() {

		ivBackground = (ImageView) findViewById(R.id.iv_background);
		closeButton = (ImageView) findViewById(R.id.close);
		moreButton = (ImageView) findViewById(R.id.iv_more);
		restoreBoughtView = (TextView) findViewById(R.id.restore_bought);

		// All four fragments are created once here, and the adapter hands back these same
		// instances.
		chapterFragment = new ChapterSelectFragment();
		Bundle b = new Bundle();
		b.putBoolean("showBuyPopup", showBuyPopup);
		chapterFragment.setArguments(b);
		photoFragment = new PhotoGalleryFragment();
		dictionaryFragment = new DictionaryFragment();
		dailyFragment = new DailyFragment();

		pageViewPager = (ViewPager) findViewById(R.id.selected_viewpager);
		pageViewPager.setOnPageChangeListener(this);
		pagerAdapter = new SelectPagerAdapter(getSupportFragmentManager());
		pageViewPager.setAdapter(pagerAdapter);

		selectChapterTab = (TextView) findViewById(R.id.select_chapter);
		selectPhotoTab = (TextView) findViewById(R.id.select_photo);
		selectDictionaryTab = (TextView) findViewById(R.id.select_dictionary);
		selectDailyTab = (TextView) findViewById(R.id.select_daily);

		UIHelper.expandViewTouchDelegate(closeButton, 20, 20, 20, 20);
		UIHelper.expandViewTouchDelegate(moreButton, 30, 30, 30, 30);
		UIHelper.expandViewTouchDelegate(restoreBoughtView, 20, 20, 20, 20);

		UIHelper.setViewsClickListener(this, closeButton, moreButton, restoreBoughtView,
				selectChapterTab, selectPhotoTab, selectDictionaryTab, selectDailyTab);

		// Starts on the chapter page with its tab highlighted; onCreate may move to another page
		// right after, based on the intent code.
		selectPage(SELECT_PAGE_1, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume since the fragment was only just created; on a later return,
		// e.g. from the settings screen, the list is rebuilt from current game state.
		if (!firstResume && chapterFragment != null)
			chapterFragment.updateList(GameStateUtil.getChapterStateList());
		firstResume = false;
	}

	/**
	 * changePager is true for tab taps and intent codes, which must move the pager, and false from
	 * onPageSelected, where the pager already shows the page. The chosen tab turns light white and
	 * the other three dark blue, the restore view is hidden on every page, and an unknown page id
	 * changes nothing.
	 */
	public void selectPage(@SelectPage int page, boolean changePager) {

		switch (page) {
			case SELECT_PAGE_1:
				if (changePager)
					pageViewPager.setCurrentItem(SELECT_PAGE_1);
				restoreBoughtView.setVisibility(View.GONE);
				// 设置字体颜色
				selectChapterTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_light_white));
				selectPhotoTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectDictionaryTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectDailyTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				break;
			case SELECT_PAGE_2:
				if (changePager)
					pageViewPager.setCurrentItem(SELECT_PAGE_2);
				restoreBoughtView.setVisibility(View.GONE);
				// 设置字体颜色
				selectChapterTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectPhotoTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_light_white));
				selectDictionaryTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectDailyTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				break;
			case SELECT_PAGE_3:
				if (changePager)
					pageViewPager.setCurrentItem(SELECT_PAGE_3);
				restoreBoughtView.setVisibility(View.GONE);
				// 设置字体颜色
				selectChapterTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectPhotoTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectDictionaryTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_light_white));
				selectDailyTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				break;

			case SELECT_PAGE_4:
				if (changePager)
					pageViewPager.setCurrentItem(SELECT_PAGE_4);
				restoreBoughtView.setVisibility(View.GONE);
				// 设置字体颜色
				selectChapterTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectPhotoTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectDictionaryTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_dark_blue));
				selectDailyTab.setTextColor(UIHelper
						.getResourceColor(R.color.ui_light_white));
				break;

			default:
				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				finish();
				break;

			case R.id.iv_more:
				ActivityLauncher.startToSettingMoreActivity(GameSelectActivity.this);
				break;
			case R.id.restore_bought:
				restorePurchases(true);
				break;

			case R.id.select_chapter:
				selectPage(SELECT_PAGE_1, true);
				break;

			case R.id.select_photo:
				selectPage(SELECT_PAGE_2, true);
				break;

			case R.id.select_dictionary:
				selectPage(SELECT_PAGE_3, true);
				break;
			case R.id.select_daily:
				selectPage(SELECT_PAGE_4, true);
				break;

			default:
				break;
		}

	}

	@Override
	public void finish() {
		// The transition util runs right after super.finish(), so every exit path, including the
		// close button and a matching CallToCloseEvent, gets the vertical transition.
		super.finish();
		SwitchActivityTransitionUtil.transitionVerticalOnFinish(this);
	}

	/*
	 * override function
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Called after a swipe or a setCurrentItem that changes the page; positions outside 0 to 3
		// are ignored.
		if (position == SELECT_PAGE_1)
			selectPage(SELECT_PAGE_1, false);
		else if (position == SELECT_PAGE_2)
			selectPage(SELECT_PAGE_2, false);
		else if (position == SELECT_PAGE_3)
			selectPage(SELECT_PAGE_3, false);
		else if (position == SELECT_PAGE_4)
			selectPage(SELECT_PAGE_4, false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	private class SelectPagerAdapter extends FragmentStatePagerAdapter {
		public SelectPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Maps each pager position to its prebuilt fragment and returns null for any other
			// position, which getCount's value of 4 keeps the pager from requesting.
			return position == SELECT_PAGE_1 ? chapterFragment : position == SELECT_PAGE_2 ?
					photoFragment :
					position == SELECT_PAGE_3 ? dictionaryFragment : position == SELECT_PAGE_4 ?
							dailyFragment : null;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
}
