/*
 * Shows one advert's cover image and opens the advert's target when the image is tapped. The item
 * must be set through setAdvertItem before the view is created or shown, because loadCover does
 * nothing without it. An ImageLoadTask loads the cover from its URL and a local path. The loaded
 * bitmap is kept in coverBitmap, recycled when the view is destroyed, and loaded again when the
 * fragment becomes visible. openAdvert is static, so other screens can send a click URL through
 * the same handling.
 */
package com.pelverix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.mibetia.gamecenter.open.EWanGameCenterSdk;
import cn.mibetia.gamecenter.open.EntryPositionType;
import cn.uc.un.sdk.SDKMain;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Special;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;

import roboguice.inject.InjectView;

public class AdvertFragment extends BaseFragment implements View.OnClickListener {

	@InjectView(R.id.fg_advert_iv)
	ImageView coverView;

	AdvertLocationItem advertItem;

	Bitmap coverBitmap = null;
	
	/**
	 * True from the task's onPreExecute until its onFinally, so onViewCreated and
	 * setUserVisibleHint cannot start two loads at once.
	 */
	boolean loading=false;

	public void setAdvertItem(AdvertLocationItem advertItem) {
		this.advertItem = advertItem;
	}

	@Override
	protected int getContentView() {
		return R.layout.fg_advert;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		coverView.setOnClickListener(this);
		loadCover();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (coverBitmap != null) {
			// The bitmap is detached before it is recycled, so the view never draws a recycled
			// bitmap.
			coverView.setImageBitmap(null);
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// After onDestroyView the field is null, so becoming visible again starts a fresh
			// load.
			if (coverBitmap == null || coverBitmap.isRecycled()) {
				loadCover();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == coverView) {
			openAdvert(advertItem, getActivity());
		}
	}

	private void loadCover() {
		if (advertItem != null) {
			if(loading){
				return;
			}

			String coverURL = advertItem.getCoverUrl();

			String path = PathUtil.getAdvertCoverPath(advertItem);

			new ImageLoadTask(getActivity(), coverURL, path) {

				@Override
				protected void onPreExecute() throws Exception {
					loading=true;
				}

				@Override
				protected void onSuccess(Bitmap t) throws Exception {
					super.onSuccess(t);
					// The new bitmap is shown before the old one is recycled, so the view never
					// holds a recycled bitmap.
					coverView.setImageBitmap(t);
					if (coverBitmap != null) {
						coverBitmap.recycle();
						coverBitmap = null;
					}
					coverBitmap = t;
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					loading=false;
				}

			}.execute();
		}
	}


	public static void openAdvert(AdvertLocationItem advertItem, Context context){
		if (advertItem != null) {
			String clickUrl = advertItem.getClickUrl();
			String title = advertItem.getTitle();

			if (clickUrl != null && clickUrl.trim().length() != 0) {
				try {
					String[] t = clickUrl.split(":");
					String key = t[0];
					// Ids are matched lower-cased; web addresses keep their case.
					String rawValue = t[1].trim();
					String value = StringUtil.toLowerSafe(rawValue);

					if (key.startsWith("wall_")) {// 游戏墙
						// "wall_ewan" yields "ewan", and the branches below match it regardless of
						// case.
						String[] wallKey = key.split("_");
						String s = wallKey[1];

						if (s.equalsIgnoreCase("ewan")) {
							EWanGameCenterSdk.entryGameCenter(context, "YOUR_EWAN_APP_ID",
									EntryPositionType.Bookrack);
						} else if (s.equalsIgnoreCase("360")) {
							// 暂不处理
						} else if (s.equalsIgnoreCase("uc")) {
							SDKMain.init(context);
							SDKMain.loadMainInfo();
						}

					} else {
						if ("bookid".equalsIgnoreCase(key)) {// 书本id
							context.startActivity(BookDetailsActivity.getIntentById(context, value, "书名"));
						} else if ("series".equalsIgnoreCase(key)) {// 系列
							Special s = new Special();
							s.setSeriesID(value);
							s.setSeriesName(title);
							context.startActivity(BookListActivity.specialIntent(context, s));
						} else if ("http".equalsIgnoreCase(key) || "https".equalsIgnoreCase(key)) {// 连接http
							// The scheme is passed separately with "://" because the split removed
							// it from rawValue, which in the example is "//host/p".
							context.startActivity(WebViewActivity.createIntent(
									context, title, rawValue, false,
									key + "://"));
						} else if ("huodong".equalsIgnoreCase(key)) {
							context.startActivity(WebViewActivity.createIntent(
									context, "赢取大礼包", rawValue, true));
						} else if ("partnerid".equalsIgnoreCase(key)) {
							context.startActivity(BookListActivity.partnerTypeIntent(
									context, value, title));
						} else if ("itunesid".equalsIgnoreCase(key)) {
							// 暂不处理
						} else {
							ToastUtil.show(context, "未实现" + key);
						}
					}

				} catch (Exception e) {
					// Any failure, such as a missing value or a failing startActivity, is printed
					// and the tap has no effect.
					e.printStackTrace();
				}
			}

		}
	}

}
