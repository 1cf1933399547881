/*
 * Builds one card of a game list in code: a top row, a cover area where the game image fills the
 * width under an overlay frame, and a lower panel. The lower panel holds a bold one-line title, a
 * star rating at the right, a two-line brief and a type tag at the bottom right. All child views
 * are created once, by initViews in the constructor. Callers then fill them through setIcon and
 * through the getters that hand out the inner text views and rating bar. The tag and index fields
 * are only stored for callers and are never read inside this class.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.LayoutSizes;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class GameListItemView extends LinearLayout {

	/**
	 * Text size shared by the brief and, through the inner class, the type text; the title uses 13
	 * instead.
	 */
	private final float baseSize = 12;
	/**
	 * Set in initViews from DensityUtil.scaleSize(12); its double is the height of the brief/tag
	 * row, so a result of 18 gives a 36-pixel row.
	 */
	private int padding = 0;

	public GameListItemView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Only the image content changes; the default image set as the background in initViews stays
	 * behind it.
	 */
	public void setIcon(Context context, Drawable image) {
		icon.setImageDrawable(image);
	}

	public void setIcon(Context context, Bitmap image) {
		icon.setImageBitmap(image);
	}

	public TextView getTitle() {
		return title;
	}

	/**
	 * The type text lives inside TypeTagLayout, and this hands it out directly so callers can set
	 * the type label.
	 */
	public TextView getTypeTv() {
		return typeLayout.getTypeTv();
	}

	public TextView getBrief() {
		return brief;
	}

	public StarRatingBar getStarLayout() {
		return starLayout;
	}

	/**
	 * Row of a dot image followed by the type text, vertically centred. As a non-static inner
	 * class it reads the outer baseSize, so the brief and type text sizes change together.
	 */
	private class TypeTagLayout extends LinearLayout {
		private TextView typeText;

		public TextView getTypeTv() {
			return typeText;
		}

		public TypeTagLayout(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			this.setOrientation(HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			ImageView typeImg = new ImageView(context);
			typeImg.setImageDrawable(BitmapLoader.loadDrawable(context,
					"ewangamecentersdk/ewan_dot_green.png"));
			this.addView(typeImg);

			typeText = new TextView(context);
			typeText.setTextSize(baseSize);
			typeText.setMaxLines(2);
			typeText.setTextColor(Color.BLACK);
			this.addView(typeText);
		}
	}

	private ImageView icon;

	private TextView title;

	private TextView brief;
	private TypeTagLayout typeLayout;
	private StarRatingBar starLayout;
	private RelativeLayout coverLayout;
	/**
	 * Position set by the owner via setIndex; nothing in this class reads it.
	 */
	private int index;

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	private Object tag;

	/**
	 * Tags are kept in this plain field instead of View's own slot, so getTag returns only what
	 * this setTag stored; keyed tags set with setTag(int, Object) are separate.
	 */
	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}

	private void initViews(Context context) {
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		padding = DensityUtil.scaleSize(12);

		// Row built by LayoutUtils with the argument 5, added first so it sits above the cover.
		LinearLayout topLayout = LayoutUtils.createRowLayout(context, 5);
		addView(topLayout);

		// Cover height comes from LayoutSizes.getBannerHeight, so every item's image area has the
		// same height whatever the bitmap's size.
		coverLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, LayoutSizes.getBannerHeight(context));
		coverLayout.setLayoutParams(coverLp);
		this.addView(coverLayout);

		icon = new ImageView(context);
		// FIT_XY stretches the image to fill the cover minus the left, right and top margins
		// below, ignoring aspect ratio; no bottom margin is set.
		icon.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		iconLp.leftMargin = DisplayUtil2.dip2px(context, 4);
		iconLp.rightMargin = DisplayUtil2.dip2px(context, 4);
		iconLp.topMargin = DisplayUtil2.dip2px(context, 4);
		icon.setLayoutParams(iconLp);
		// The default image is the background, so it shows until a real image is set and wherever
		// a transparent image lets it through.
		icon.setBackgroundDrawable(GameCenterConfig.getDefaultImage(context));
		coverLayout.addView(icon);

		// Added after the icon, so this overlay frame is drawn on top of it over the same area.
		LinearLayout coverBgLayout = new LinearLayout(context);
		coverBgLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		coverBgLayout.setBackgroundDrawable(BitmapLoader.loadDrawable(context,
				"ewangamecentersdk/ewan_gamelist_above.9.png"));
		coverLayout.addView(coverBgLayout);

		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bottomLayout.setOrientation(VERTICAL);
		bottomLayout.setBackgroundDrawable(BitmapLoader.loadDrawable(context,
				"ewangamecentersdk/ewan_gamelist_below.9.png"));
		this.addView(bottomLayout);

		// A RelativeLayout lets the title hug the left edge while the rating aligns right and
		// centres vertically in the same row.
		RelativeLayout top = new RelativeLayout(context);
		top.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		bottomLayout.addView(top);

		title = new TextView(context);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.leftMargin = DisplayUtil2.dip2px(context, 2);
		titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		title.setLayoutParams(titleLp);
		title.setTextSize(13);
		title.setMaxLines(1);
		title.setTextColor(Color.BLACK);
		title.getPaint().setFakeBoldText(true);
		top.addView(title);

		starLayout = new StarRatingBar(context);
		RelativeLayout.LayoutParams starLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		starLp.rightMargin = DisplayUtil2.dip2px(context, 2);
		starLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		starLp.addRule(RelativeLayout.CENTER_VERTICAL);
		starLayout.setLayoutParams(starLp);
		top.addView(starLayout);

		// Fixed height of twice padding rather than wrap_content.
		RelativeLayout bottomTagsLayout = new RelativeLayout(context);
		bottomTagsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				padding * 2));
		bottomLayout.addView(bottomTagsLayout);

		// No position rules, so the brief starts at the top-left, while the type tag is pinned to
		// the bottom-right of the same row.
		brief = new TextView(context);
		brief.setTextSize(baseSize);
		brief.setMaxLines(2);
		brief.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams briefLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		briefLp.leftMargin = DisplayUtil2.dip2px(context, 2);
		briefLp.rightMargin = DisplayUtil2.dip2px(context, 2);
		brief.setLayoutParams(briefLp);
		bottomTagsLayout.addView(brief);

		typeLayout = new TypeTagLayout(context);
		RelativeLayout.LayoutParams typeTagLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		typeTagLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		typeTagLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		typeTagLp.rightMargin = DisplayUtil2.dip2px(context, 2);
		typeLayout.setLayoutParams(typeTagLp);
		bottomTagsLayout.addView(typeLayout);

		// Width from LayoutSizes.getContentWidth and height wrapping the content; set last, after
		// every child exists.
		LinearLayout.LayoutParams rootLayoutLayoutParams = new LinearLayout.LayoutParams(
				LayoutSizes.getContentWidth(context),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(rootLayoutLayoutParams);
	}
}
