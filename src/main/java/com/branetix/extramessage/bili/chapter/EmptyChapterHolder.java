/*
 * A list row that shows an empty-state title: the constructor finds a content block and its text,
 * sets the block's height from its laid-out width, and makes a tap on the row show a short toast,
 * while each bind only writes the model's empty title into the text.
 */
package com.branetix.extramessage.bili.chapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.model.GameSelectInfo;
import com.branetix.extramessage.bili.util.ToastUtil;

public class EmptyChapterHolder extends BaseViewHolder {

	private RelativeLayout emptyContent;
	private TextView emptyContentText;

	@Override
	public void onBindData(Object object, int position) {
		// The adapter must pass a GameSelectInfo here; any other type fails the cast with
		// ClassCastException.
		GameSelectInfo model = (GameSelectInfo) object;
		bindInfo(model, position);
	}

	public EmptyChapterHolder(View itemView, int viewType) {
		super(itemView, viewType);

		emptyContent = (RelativeLayout) findViewById(R.id.empty_conent);
		emptyContentText = (TextView) findViewById(R.id.empty_content_text);

		adjustHeightToWidth(emptyContent);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showToastShort(R.string.game_chapter_empty_tips);

			}
		});
	}

	private void adjustHeightToWidth(final View... views) {
		for (final View view : views) {
			// Each listener waits for the first draw pass after layout, when getWidth() is known,
			// then removes itself so the height is set once; e.g. a width of 1000 px gives 391 px,
			// the float product truncated by the int cast.
			view.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							ViewGroup.LayoutParams params = view.getLayoutParams();
							if (params != null) {
								// height follows the width at a fixed ratio
								params.height = (int) (view.getWidth() * 0.39117646F);
								view.setLayoutParams(params);
								view.getViewTreeObserver().removeOnPreDrawListener(this);
								return true;
							}
							view.getViewTreeObserver().removeOnPreDrawListener(this);
							// Without layout params the height can't be set, so the listener is
							// dropped and returning false cancels this draw pass.
							return false;
						}
					});
		}
	}

	public void bindInfo(GameSelectInfo model, int postion) {
		emptyContentText.setText(model.getEmptyTitle());
	}


}
