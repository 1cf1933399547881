/*
 * Shows a full-width image carousel with a row of page dots laid over its bottom edge, sized to a
 * strip whose height is five twelfths of the screen width. On attach, the SlideFlipper reads the
 * game list from CacheManager. It loads each game's image through ImageCache, adding a page and
 * recording the matching game in each callback, and then starts timed flipping. Swipes change
 * pages with slide animations, and each finished in-animation reports the current child index
 * through PageListener so PageIndicator moves its focused dot. A tap opens GameDetailsActivity for
 * the game recorded at the current page's position.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.model.PacketInfo;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.ScheduledTask;

import java.util.ArrayList;
import java.util.List;

public class SlideBanner extends RelativeLayout {
	private final String TAG = SlideBanner.class.getSimpleName();
	
	private int bannerHeight = 150;
	
	public SlideBanner(Context context) {
		super(context);
		this.initView(context);
	}
	
	private void initView(Context context) {
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		// Height is five twelfths of the screen width, so a 480 px wide display gives a 200 px
		// banner; the width fills the parent.
		bannerHeight = display.getWidth() * 5 / 12;
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, bannerHeight));
		
		// The flipper fills the banner with 2 dp side margins; it is added before the indicator,
		// so the dots draw on top of the images.
		slideShow = new SlideFlipper(context, new PageListener());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.leftMargin = DisplayUtil2.dipToPx(context, 2);
		lp.rightMargin = DisplayUtil2.dipToPx(context, 2);
		slideShow.setLayoutParams(lp);
		this.addView(slideShow);
		
		// The dot row sits at the bottom centre, 5 dp above the edge.
		indicator = new PageIndicator(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.bottomMargin = DisplayUtil2.dipToPx(context, 5);
		indicator.setLayoutParams(lp);
		
		this.addView(indicator);	
	}
	
	private SlideFlipper slideShow;
	private PageIndicator indicator;
	
	class SlideFlipper extends ViewFlipper implements GestureDetector.OnGestureListener, AnimationListener {
		private final String TAG = SlideFlipper.class.getSimpleName();
		
		/**
		 * AUTO_SLIDE_INTERVAL is the delay given to the auto flip task; AUTO_FLIP_TIMEOUT is how
		 * long after the last fling that task waits before it advances pages itself.
		 */
		private static final int AUTO_SLIDE_INTERVAL = 8 * 1000;
		private static final int ANIMATION_DURATION = 500;
		private static final int FLING_DURATION = 500;
		private static final int AUTO_FLIP_TIMEOUT = 8 * 1000;
		
		GestureDetector gestureDetector;
		
		/**
		 * Set while a page animation runs; onFling ignores gestures while it is true.
		 */
		boolean animating = false;
		/**
		 * Time in milliseconds of the last accepted fling, read both by onFling's debounce and by
		 * AutoFlipTask.
		 */
		private long lastFlingTime;
		
		PageListener listener;
		
		public SlideFlipper(Context context, PageListener listener) {
			super(context);
			this.listener = listener;
			initView(context);
		}
		
		private void initView(Context context) {
			this.setBackgroundDrawable(GameCenterConfig.getDefaultImage(context));
			
			gestureDetector = new GestureDetector(context, this);
			
			this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// Touches go to the gesture detector, which calls back into this class's onDown,
			// onFling and onSingleTapUp.
			this.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
				
			});
			
			autoFlipper = new AutoFlipTask();
		}
		
		@SuppressWarnings("unused")
		private void addDrawablePage(Drawable drawable) {
			LinearLayout container = new LinearLayout(this.getContext());
			container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			ImageView image = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			image.setLayoutParams(lp);
			image.setBackgroundDrawable(drawable);
			container.addView(image);
			
			this.addView(container);
		}

		/**
		 * Each page wraps one ImageView stretched with FIT_XY to fill the flipper, so the bitmap's
		 * aspect ratio is not kept.
		 */
		final void addBitmapPage(Bitmap bitmap) {
			LinearLayout container = new LinearLayout(this.getContext());
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(lp);

			ImageView image = new ImageView(getContext());
			image.setScaleType(ScaleType.FIT_XY);
			image.setImageBitmap(bitmap);
			image.setLayoutParams(lp);
			container.addView(image);
			
			this.addView(container);	
		}
		
		/**
		 * games holds the whole cached list; featuredGames holds games in the order their images
		 * finished loading, which onSingleTapUp indexes by page position.
		 */
		private List<PacketInfo> games = null;
		private List<PacketInfo> featuredGames = null;
		
		/**
		 * Appends the game whose numeric id equals gid. gid must parse as an int, and games must
		 * already be set by startSlideShow; an id with no match adds nothing.
		 */
		final void addFeaturedGame(String gid) {
			if (featuredGames == null) {
				featuredGames = new ArrayList<PacketInfo>();
			}
			int id = Integer.parseInt(gid);
			for (PacketInfo game : games) {
				if (game.getGameid() == id) {
					this.featuredGames.add(game);
					break;
				}
			}	
		}
		
		public void startSlideShow() {
			Logger.debug(TAG, "startSlideShow");
			
			try {
				games = CacheManager.getInstance().getDetailInfo(getContext()).getItems();
				
				if (games != null && games.size() > 0) {
					// A show started again on a later attach replaces the pages of the last one.
					removeAllViews();
					featuredGames = null;
					for (PacketInfo p : games) {
						// Images are keyed by the game id as a string, and the callback both adds
						// the page and records its game, so pages and featuredGames grow together.
						ImageCache.getInstance().loadImage(getContext(), ""+p.getGameid(), p.getImageUrl(), new ImageCache.ImageLoadCallback() {
							@Override
							public void onImageLoaded(String gid, String url, Bitmap bitmap) {
								addBitmapPage(bitmap);
								addFeaturedGame(gid);
							}
						});
					}
					
					// The dot count comes from the full game list, not from the pages added so
					// far.
					indicator.init(games.size());
				} else {
					Logger.debug(TAG, "startSlideShow>wrong data~");
					return;
				}
				
				setVisibility(View.VISIBLE);
		        
				autoFlipper.schedule(AUTO_SLIDE_INTERVAL);
		        
		        // Timed flips slide the new page in from one parent width to the right and the old
		        // one out to one width left; only the in-animation reports to this class.
		        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				translateAnimation.setDuration(ANIMATION_DURATION);
				translateAnimation.setAnimationListener(this);
				setInAnimation(translateAnimation);

				translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				translateAnimation.setDuration(ANIMATION_DURATION);
				setOutAnimation(translateAnimation);

		        // Starts the ViewFlipper's own timed flipping; a fling stops it, and from then on
		        // AutoFlipTask advances the pages instead.
		        startFlipping();
			} catch (Exception e) {
				Logger.error(TAG, e.toString());
			}		
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		
			// Only a non-empty cached list starts the show; startSlideShow fetches the list again
			// itself.
			List<PacketInfo> _games = CacheManager.getInstance().getDetailInfo(this.getContext()).getItems();
			if (_games != null && _games.size() > 0) {			
				this.startSlideShow();
			}
		}
		
		/**
		 * The timed flip stops with the view; the next attach schedules it again.
		 */
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			autoFlipper.cancel();
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The current child's index is the page number handed to the indicator.
			animating = false;
			listener.onPageChanged(indexOfChild(this.getCurrentView()));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true for the down event keeps the rest of the gesture coming to the
			// detector, so flings and taps are seen.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling within 500 ms of the last accepted one, or during an animation, is dropped.
			if ((System.currentTimeMillis() - lastFlingTime) < FLING_DURATION || animating) {
				return false;
			}
			lastFlingTime = System.currentTimeMillis();

			// A leftward drag of more than 120 px, for example from x 400 to x 200 (a difference
			// of 200), stops timed flipping and slides the next page in from the right.
			if (e1.getX() - e2.getX() > 120) {
				stopFlipping();
				
				TranslateAnimation translateAnimation = new TranslateAnimation(getWidth(), 0.0f, 0.0f, 0.0f);
				translateAnimation.setDuration(ANIMATION_DURATION);
				translateAnimation.setAnimationListener(this);
				setInAnimation(translateAnimation);

				translateAnimation = new TranslateAnimation(0.0f, getWidth() * -1, 0.0f, 0.0f);
				translateAnimation.setDuration(ANIMATION_DURATION);
				translateAnimation.setAnimationListener(this);
				setOutAnimation(translateAnimation);

				showNext();
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				stopFlipping();
				
				TranslateAnimation translateAnimation = new TranslateAnimation(getWidth() * -1, 0.0f, 0.0f, 0.0f);
				translateAnimation.setDuration(ANIMATION_DURATION);
				// This one-off listener marks the animation, then on its end restores the
				// right-to-left animations so later flips and ticks move forward again, and
				// reports the page.
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						SlideFlipper.this.animating = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						SlideFlipper.this.animating = false;
						
						TranslateAnimation translateAnimation = new TranslateAnimation(getWidth(), 0.0f, 0.0f, 0.0f);
						translateAnimation.setDuration(ANIMATION_DURATION);
						translateAnimation.setAnimationListener(SlideFlipper.this);
						setInAnimation(translateAnimation);

						translateAnimation = new TranslateAnimation(0.0f, getWidth() * -1, 0.0f, 0.0f);
						translateAnimation.setDuration(ANIMATION_DURATION);
						translateAnimation.setAnimationListener(SlideFlipper.this);
						setOutAnimation(translateAnimation);
						
						listener.onPageChanged(indexOfChild(SlideFlipper.this.getCurrentView()));

					}
				});
				setInAnimation(translateAnimation);

				translateAnimation = new TranslateAnimation(0.0f, getWidth(), 0.0f, 0.0f);
				translateAnimation.setDuration(ANIMATION_DURATION);
				// The out-animation has no listener, so this page change is reported once, by the
				// in-animation's listener.
				setOutAnimation(translateAnimation);
				
				showPrevious();
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps do nothing until some image has loaded; the page index picks the game from
			// featuredGames, whose order follows image load completion.
			if (featuredGames != null && featuredGames.size() > 0) {
				int idx = indexOfChild(this.getCurrentView());
				PacketInfo pi = featuredGames.get(idx);
				
				Intent intent = new Intent(this.getContext(), GameDetailsActivity.class);

				// NEW_TASK allows starting from a context that may not be an Activity; CLEAR_TOP
				// reuses an existing task entry by clearing activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				//传入的是游戏id
				intent.putExtra("ewan_game_id", pi.getGameid());
				intent.putExtra("ewan_image_id", pi.getImageId());
				intent.putExtra("ewan_packet_id", pi.getPacketid());
				this.getContext().startActivity(intent);
			}
			return false;
		}
		
		private AutoFlipTask autoFlipper;

		/**
		 * On each tick, advances one page only if more than 8 s have passed since the last fling
		 * and the flipper's own timed flipping is off, which is the state a fling leaves.
		 */
		private class AutoFlipTask extends ScheduledTask {

			@Override
			public void onTick(ScheduledTask task) {
				if (System.currentTimeMillis() - lastFlingTime > AUTO_FLIP_TIMEOUT && !isFlipping()) {
					showNext();					
				}
			}
		}
	}
	
	/**
	 * Relays page events from the flipper to the indicator; onPageChanged moves the focused dot.
	 */
	class PageListener {
		private PageListener() {
		}

		public void onPagesLoaded(int count) {
			indicator.init(count);
		}

		public void onPageChanged(int idx) {
			indicator.selectPage(idx);
		}
	}
	
	/**
	 * A row of dots, one per page, with one shown in the focused bitmap; both bitmaps load once at
	 * construction, and if loading fails the error is printed and they stay null.
	 */
	private class PageIndicator extends LinearLayout {
		public PageIndicator(Context context) {
			super(context);
			initView(context);
		}
		
		private final int DOT_WIDTH = 25;
		private final int DOT_HEIGHT = 16;
		
		private ImageView[] dots;
		private Bitmap normalDot;
		private Bitmap focusedDot;
		private int currentIndex;
		private Context context;
		
		private void initView(Context context) {
			this.setOrientation(LinearLayout.HORIZONTAL);
			
			this.context = context;
			
			try {
				normalDot = BitmapLoader.loadBitmap(context, "ewangamecentersdk/ewan_page_indicator.png");
				focusedDot = BitmapLoader.loadBitmap(context, "ewangamecentersdk/ewan_page_indicator_focused.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * count must be at least 1, because the first dot is marked focused right away. The dots of
		 * an earlier call are replaced.
		 */
		public void init(int count) {
			this.removeAllViews();
			dots = new ImageView[count];
			for (int i=0; i<count; i++) {
				dots[i] = new ImageView(context);
				dots[i].setImageBitmap(normalDot);
				this.addView(dots[i]);
			}
			currentIndex = 0;
			dots[currentIndex].setImageBitmap(focusedDot);
		}
		
		/**
		 * Moves the focused bitmap from the old dot to the new one; idx must be below the count
		 * last given to init.
		 */
		public void selectPage(int idx) {
			if (currentIndex == idx) return;
			
			dots[currentIndex].setImageBitmap(normalDot);
			currentIndex = idx;
			dots[currentIndex].setImageBitmap(focusedDot);
		}
	}
}
