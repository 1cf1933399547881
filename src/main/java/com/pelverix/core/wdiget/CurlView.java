/*
 * Renders a page-curl reader on an OpenGL surface, turning touch gestures into forward or backward
 * page flips. Three meshes (left, right and curl) are swapped between roles as a flip starts and
 * ends, and each is given pages fetched from a BaseReaderHelper. A touch either starts a curl
 * through startPageFlip, myInitCurl and startCurl, or counts as a tap. Moves feed updateCurlPos
 * and setCurlPos to bend the curl mesh, and the release starts a timed animation that onDrawFrame
 * runs to completion. The view commits the new reading position and tells the UserActionListener
 * only when the animation ends; updateBitmaps rebuilds the resting state after size changes or
 * reloads.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.NotDownloadExceptionHandler;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.UserActionListener;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.model.PageInfoPositionRecord;

public class CurlView extends GLSurfaceView implements View.OnTouchListener, CurlRenderer.Observer {
    /**
     * Animation end events. Their values 1 and 2 equal CURL_LEFT and CURL_RIGHT, so onTouch passes
     * a curl state straight to startCurl as its mode.
     */
    private static final int SET_CURL_TO_LEFT = 1;
    private static final int SET_CURL_TO_RIGHT = 2;
    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;
    private static final String TAG = "AIReader.CurlView";
    private static final int CURL_LEFT = 1;
    private static final int CURL_NONE = 0;
    private static final int CURL_RIGHT = 2;
    private static final int MINI_MOVE_SPACE = 0;
    /**
     * Pointer in renderer coordinates (after mRenderer.translate) together with the touch pressure
     * used to shrink the curl radius.
     */
    private class PointerPosition {
        float pressure;
        PointF point = new PointF();
    }
    /**
     * Screen size in pixels, taken from the application in init, or from the display metrics when
     * either value there is zero; it sets the tap zones and the swipe edge offsets.
     */
    int SCREENHEIGHT;
    int SCREENWIDTH;
    /**
     * Page last committed as current; getCurPageInfo prefers it over the meshes' pages.
     */
    private volatile PageInfo curPageInfo;
    private PointF currentPoint;
    private long endTime;
    private NotDownloadExceptionHandler exceptionHandler;
    private volatile UserActionListener listener;
    private long mAnimationDurationTime;
    private long mAnimationStartTime;
    private int mAnimationTargetEvent;
    private PointF mAnimationSource;
    private PointF mAnimationTarget;
    /**
     * True while onDrawFrame is animating a release; onTouch ignores all events until it clears.
     */
    private boolean mAnimate;
    private BaseReaderHelper mBaseReaderHelper;
    private PointF mCurlDir;
    private CurlMesh mPageCurl;
    private CurlMesh mPageLeft;
    private CurlMesh mPageRight;
    /**
     * CURL_NONE, CURL_LEFT (going back) or CURL_RIGHT (going forward); set when a flip starts and
     * reset to CURL_NONE when the animation finishes or updateBitmaps runs.
     */
    private int mCurlState;
    private PointF mCurlPos;
    /**
     * Anchor of the drag, clamped into the right page rect; the curl direction is measured from
     * it, and it supplies the y of the animation target.
     */
    private PointF mDragStartPos;
    private boolean mEnableTouchPressure;

    private PointerPosition mPointerPos;
    private CurlRenderer mRenderer;
    private boolean mRenderLeftPage;
    private int mViewMode;
    /**
     * Set when a drag tries to go past the first or last page; the rest of the gesture is ignored
     * until ACTION_UP, ACTION_CANCEL or the next ACTION_DOWN clears it.
     */
    private boolean reachBoundry;
    /**
     * Direction of the last neighbour load. When it flips between PRE and NEXT, the helper is
     * first moved to the curl page's position before stepping.
     */
    private SimpleReaderView.SLIDE_ORIENTATION LAST_ORI;

    /**
     * Position of the page loaded by the last neighbour load; onDrawFrame applies it to the helper
     * once a flip completes.
     */
    private PageInfoPositionRecord selfNewPpr;
    /**
     * Position reapplied to the helper by loadCurPageInfo, so a reload returns to the page last
     * committed.
     */
    private PageInfoPositionRecord selfCurPpr;
    private SelectionView selView;
    private long startTime;
    private PointF startPoint;
    /**
     * True for a flip started by a swipe from the half of the screen opposite its page edge; the
     * pointer is then shifted so the curl begins at that edge.
     */
    private boolean isReversMove;
    /**
     * Whether the current gesture has already started a curl; a move must travel more than 10 px
     * horizontally first.
     */
    private Boolean isStartPageFlip;

    /**
     * Last size reported through onPageSizeChanged; both start at 0, so the first real size always
     * triggers a load.
     */
    private int mWidth;
    private int mHeight;
    
    /**
     * Only while true do the neighbour loads restore the helper's saved position afterwards;
     * onSelfPause and onSelfResume toggle it.
     */
    private volatile boolean isScreenOn;
    /**
     * The helper must be set before touches are handled; onTouch returns false while it is null.
     */
    public void setmBaseReaderHelper(BaseReaderHelper mBaseReaderHelper, SelectionView selectionView) {
        this.mBaseReaderHelper = mBaseReaderHelper;
        this.selView=selectionView;
    }

    public void setLAST_ORI(SimpleReaderView.SLIDE_ORIENTATION orientation) {
        this.LAST_ORI = orientation;
    }

    /**
     * Both constructors set the same defaults: single-page mode, a 200 ms release animation, no
     * curl, and NEXT as the last direction.
     */
    public CurlView(Context context) {
        super(context);
        this.mRenderLeftPage = true;
        this.mAnimationDurationTime = 200;
        this.mAnimate = false;
        this.mCurlState = CURL_NONE;
        this.mAnimationSource = new PointF();
        this.mAnimationTarget = new PointF();
        this.mEnableTouchPressure = false;
        this.mDragStartPos = new PointF();
        this.startPoint=new PointF();
        this.isReversMove=false;
        this.mCurlPos = new PointF();
        this.mCurlDir = new PointF();
        this.mPointerPos = new PointerPosition();
        this.mViewMode = SHOW_ONE_PAGE;
        this.exceptionHandler = null;
        this.mBaseReaderHelper = null;
        this.reachBoundry=false;
        this.isStartPageFlip=false;
        this.LAST_ORI=SimpleReaderView.SLIDE_ORIENTATION.NEXT;
        this.init(context);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mRenderLeftPage = true;
        this.mAnimationDurationTime = 200;
        this.mAnimate = false;
        this.mCurlState = CURL_NONE;
        this.mAnimationSource = new PointF();
        this.mAnimationTarget = new PointF();
        this.mEnableTouchPressure = false;
        this.mDragStartPos = new PointF();
        this.startPoint=new PointF();
        this.isReversMove=false;

        this.mCurlPos = new PointF();
        this.mCurlDir = new PointF();
        this.mPointerPos = new PointerPosition();
        this.mViewMode = SHOW_ONE_PAGE;
        this.exceptionHandler = null;
        this.mBaseReaderHelper = null;
        this.reachBoundry=false;
        this.isStartPageFlip=false;
        this.LAST_ORI=SimpleReaderView.SLIDE_ORIENTATION.NEXT;
        this.init(context);
    }

    public CurlView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    public void onDrawFrame() {
        // Called by the renderer on each frame; it does work only while a release animation is
        // active.
        if (this.mAnimate) {
            final long now = System.currentTimeMillis();
            // Once the duration has passed, the curl mesh is settled into its final slot and the
            // flip is committed.
            if (now >= this.mAnimationStartTime + this.mAnimationDurationTime) {
                // The curl falls back onto the right page: the curl mesh becomes the right mesh,
                // and the old right mesh is taken out of the renderer.
                if (this.mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
                    final CurlMesh curl = this.mPageCurl;
                    final CurlMesh right = this.mPageRight;
                    curl.setRect(this.mRenderer.getPageRect(SET_CURL_TO_RIGHT));
                    curl.setFlipTexture(false);
                    curl.reset();
                    this.mRenderer.removeCurlMesh(right);

                    this.mPageCurl = right;
                    this.mPageRight = curl;
                    // Only a backward flip commits a new position; the previous page now sits in
                    // mPageRight, which becomes current before onPrePage fires.
                    if(this.mCurlState==CURL_LEFT){
                        if(selfNewPpr!=null){
                            mBaseReaderHelper.applyPositionRecord(selfNewPpr);
                            this.setCurPageInfo(this.mPageRight.getPageInfo());
                        }
                        this.listener.onPrePage();
                    }
                } else if (this.mAnimationTargetEvent == SET_CURL_TO_LEFT) {
                    final CurlMesh curl = this.mPageCurl;
                    final CurlMesh left = this.mPageLeft;
                    curl.setRect(this.mRenderer.getPageRect(SET_CURL_TO_LEFT));
                    curl.setFlipTexture(true);
                    curl.reset();
                    this.mRenderer.removeCurlMesh(left);
                    if (!this.mRenderLeftPage) {
                        this.mRenderer.removeCurlMesh(curl);
                    }

                    this.mPageCurl = left;
                    this.mPageLeft = curl;
                    // A forward flip commits the position of the next page, which loadNextPageInfo
                    // put in mPageRight, and then fires onNextPage.
                    if(this.mCurlState==CURL_RIGHT){
                        if(selfNewPpr!=null){
                            mBaseReaderHelper.applyPositionRecord(selfNewPpr);
                            this.setCurPageInfo(this.mPageRight.getPageInfo());
                        }
                        this.listener.onNextPage();
                    }

                }

                // Clearing mAnimate here lets onTouch accept events again; the final requestRender
                // draws the settled meshes.
                this.mCurlState = CURL_NONE;
                this.mAnimate = false;
                this.requestRender();
            } else {
                // The pointer moves from the source toward the target by sqrt(elapsed / duration),
                // which eases out: with 200 ms, after 50 ms the ratio is 0.5, so a 300 px path is
                // already 150 px along.
                this.mPointerPos.point.set(this.mAnimationSource);
                final float ratio = (float) Math.sqrt((double) (now - this.mAnimationStartTime)
                        / this.mAnimationDurationTime);
                this.mPointerPos.point.x += (this.mAnimationTarget.x - this.mAnimationSource.x) * ratio;
                this.mPointerPos.point.y += (this.mAnimationTarget.y - this.mAnimationSource.y) * ratio;
                // updateCurlPos ends in setCurlPos, which calls requestRender, so each animated
                // frame schedules the next one under RENDERMODE_WHEN_DIRTY.
                this.updateCurlPos(this.mPointerPos);
            }
        }
    }

    @Override
    public void onPageSizeChanged(int width, int height) {

        boolean isChanged=false;
        // A reload happens only when the size really changes; a repeat of the same size does
        // nothing.
        isChanged=mWidth!=width||mHeight!=height;
        mWidth=width;mHeight=height;
        if(isChanged){
            try {
                this.loadCurPageInfo();
            }catch (Exception e){
                // A failed reload is passed to the exception handler set by
                // setmUserActionListener.
                exceptionHandler.handleException(e);
            }
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        this.requestRender();
    }

    @Override
    public void onSurfaceCreated() {
        // A new GL surface invalidates old textures, so all three meshes must upload theirs again.
        this.mPageLeft.resetTexture();
        this.mPageRight.resetTexture();
        this.mPageCurl.resetTexture();
    }




    /**
     * Records the flip direction, the swipe flag, the start point and the start time used for the
     * quick-release test, then positions the curl.
     */
    public void startPageFlip(int mCurlStatus, boolean animate, PointF point) {
        this.mCurlState=mCurlStatus;
        this.isReversMove=animate;
        this.startPoint=point;
        this.startTime=System.currentTimeMillis();
        this.myInitCurl(point,mCurlStatus);
    }
    private boolean myInitCurl(PointF pointF,int mCurlStatus) {
        final RectF rightRect = this.mRenderer.getPageRect(CurlRenderer.PAGE_RIGHT);
        this.mPointerPos.point.set(pointF.x,pointF.y);
        // For a swipe flip the pointer starts at the page edge (x 0 going back, SCREENWIDTH going
        // forward) rather than under the finger.
        if(this.isReversMove){
            if(this.mCurlState==CURL_LEFT){
                this.mPointerPos.point.set(0,pointF.y);
            }else{
                this.mPointerPos.point.set(SCREENWIDTH,pointF.y);
            }
        }

        this.mRenderer.translate(this.mPointerPos.point);
        this.mPointerPos.pressure = 0;
        this.mDragStartPos.set(this.mPointerPos.point);
        // Renderer y runs upward here (top above bottom), so the anchor is clamped between
        // rightRect.bottom and rightRect.top.
        if (this.mDragStartPos.y > rightRect.top) {
            this.mDragStartPos.y = rightRect.top;
        } else if (this.mDragStartPos.y < rightRect.bottom) {
            this.mDragStartPos.y = rightRect.bottom;
        }
        float halfX = (rightRect.right + rightRect.left) / 2;

        boolean isFirst=isFirstPageForSelf();
        boolean isLast=isLastPageForSelf();
        // The anchor snaps to the left or right edge of the page, whichever half it lies in,
        // unless that side is the first or last page.
        if (this.mDragStartPos.x < halfX && !isFirst) {
            this.mDragStartPos.x = rightRect.left;
        } else if (mBaseReaderHelper != null && this.mDragStartPos.x >= halfX && !isLast) {
            this.mDragStartPos.x = rightRect.right;
        }
        this.startCurl(mCurlStatus);
        return true;

    }
    /**
     * 0 while a drag flip is in progress and 1 otherwise; exposed through getState.
     */
    private int state=1;
    public int getState() {
        return state;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No input is taken during the release animation or before a helper is attached.
        if (this.mAnimate) return false;
        if(mBaseReaderHelper==null){
            return false;
        }
        int action = event.getAction();
        boolean handler = false;
        this.currentPoint=new PointF(event.getX(), event.getY());
        final RectF rightRect = this.mRenderer.getPageRect(SET_CURL_TO_RIGHT);
        final RectF leftRect = this.mRenderer.getPageRect(SET_CURL_TO_LEFT);
        this.mPointerPos.point.set(event.getX(), event.getY());
        // while a flip started from a swipe, the touch point is shifted to the page edge
        if(this.isReversMove){
            if(this.mCurlState==CURL_LEFT){
                // Shifts the finger so the curl starts at the page edge. With SCREENWIDTH 1080, a
                // swipe right from x 800 gives CURL_LEFT and maps x 850 to 50. A swipe left from x
                // 300 gives CURL_RIGHT and maps x 250 to 250 + 780 = 1030.
                this.mPointerPos.point.set(event.getX()-this.startPoint.x, event.getY());
            }else{
                this.mPointerPos.point.set(event.getX()+(SCREENWIDTH-this.startPoint.x), event.getY());
            }
        }

        this.mRenderer.translate(this.mPointerPos.point);
        if (this.mEnableTouchPressure) {
            this.mPointerPos.pressure = event.getPressure();
        } else {
            this.mPointerPos.pressure = 0;
        }
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                isStartPageFlip=false;
                reachBoundry=false;
                startPoint=new PointF(event.getX(), event.getY());
                startTime=System.currentTimeMillis();

                this.mDragStartPos.set(this.mPointerPos.point);
                if (this.mDragStartPos.y > rightRect.top) {
                    this.mDragStartPos.y = rightRect.top;
                } else if (this.mDragStartPos.y < rightRect.bottom) {
                    this.mDragStartPos.y = rightRect.bottom;
                }
                state=1;
                break;
            case MotionEvent.ACTION_MOVE:
                if(reachBoundry){
                    return false;
                }
                if(!isStartPageFlip) {

                    // A curl starts only after more than 10 px of horizontal travel, so small
                    // jitters stay taps.
                    if(Math.abs(currentPoint.x-startPoint.x)>10) {
                        // isPre marks a swipe moving toward the screen edge nearest its start,
                        // which starts the curl from the opposite edge.
                        boolean isPre=false;
                        if (startPoint.x < SCREENWIDTH / 2 && currentPoint.x < startPoint.x) {
                            isPre=true;
                        }
                        if (startPoint.x > SCREENWIDTH / 2 && currentPoint.x > startPoint.x) {
                            isPre=true;
                        }
                        // Both cases are a rightward drag, meaning a backward flip, blocked on the
                        // first page.
                        if(isFirstPageForSelf()&&((isPre&&startPoint.x>SCREENWIDTH/2)||(!isPre&&startPoint.x<SCREENWIDTH/2))){
                            //为了防止这一页为第一页,而且手指从左往右滑
                            reachBoundry=true;
                            return false;
                        } else if(isLastPageForSelf()&&((isPre&&startPoint.x<SCREENWIDTH/2)||(!isPre&&startPoint.x>SCREENWIDTH/2))){
                            //为了防止这一页为最后一页,而且手指从右往左滑
                            reachBoundry=true;
                            return false;
                        }
                        state=0;

                        // Dragging right curls back (CURL_LEFT) and dragging left curls forward
                        // (CURL_RIGHT).
                        this.startPageFlip((currentPoint.x > startPoint.x?CURL_LEFT:CURL_RIGHT),isPre,currentPoint);

                        isStartPageFlip=true;
                    }
                }
                if(isStartPageFlip&&!reachBoundry){
                    this.updateCurlPos(this.mPointerPos);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                state=1;
                if(reachBoundry){
                    reachBoundry=false;

                    return false;
                }
                // With no curl started the gesture is a tap; a cancelled tap does nothing.
                if(!isStartPageFlip){
                    if(action==MotionEvent.ACTION_CANCEL){
                        return false;
                    }

                    // A tap in the middle third of the screen, between 0.33 and 0.66 of its width,
                    // opens the centre action instead of turning.
                    if(currentPoint.x>SCREENWIDTH*0.33&&currentPoint.x<SCREENWIDTH*0.66){
                        if(listener!=null){
                            listener.onCenterClick();
                        }
                        return false;
                    }
                    boolean isFirst=isFirstPageForSelf();
                    boolean isLast=isLastPageForSelf();

                    // Taps on the left half of the first page or the right half of the last page
                    // are ignored.
                    if(isFirst&&startPoint.x<SCREENWIDTH/2){
                        return false;
                    }
                    if(isLast&&startPoint.x>SCREENWIDTH/2){
                        return false;
                    }
                    // A tap on the right half turns forward and one on the left half turns back,
                    // by starting a curl at the tap point.
                    this.startPageFlip(currentPoint.x>SCREENWIDTH/2?CURL_RIGHT:CURL_LEFT,false,currentPoint);
                    this.updateCurlPos(this.mPointerPos);
                }
                if(mCurlState==CURL_LEFT||mCurlState==CURL_RIGHT) {

                    endTime=System.currentTimeMillis();
                    // Any release less than 1000 ms after the flip started counts as quick and
                    // sets handler.
                    if(endTime-startTime<1000&&Math.abs(event.getX()-startPoint.x)>=0) {
                        handler=true;
                    }
                    this.mAnimationSource.set(this.mPointerPos.point);
                    this.mAnimationStartTime = System.currentTimeMillis();
                    // Slow release in single-page mode: if the pointer is past the middle of the
                    // right page the curl falls back to the right edge, otherwise it completes to
                    // the left.
                    if (this.mViewMode == SHOW_ONE_PAGE
                            && this.mPointerPos.point.x > (rightRect.left + rightRect.right) / 2) {
                        this.mAnimationTarget.set(this.mDragStartPos);
                        this.mAnimationTarget.x = this.mRenderer.getPageRect(SET_CURL_TO_RIGHT).right;
                        this.mAnimationTargetEvent = SET_CURL_TO_RIGHT;
                    } else {
                        this.mAnimationTarget.set(this.mDragStartPos);
                        if (mCurlState == CURL_RIGHT || this.mViewMode == SHOW_TWO_PAGES) {
                            this.mAnimationTarget.x = leftRect.left;
                        } else {
                            this.mAnimationTarget.x = rightRect.left;
                        }
                        this.mAnimationTargetEvent = SET_CURL_TO_LEFT;
                    }
                    // A quick release overrides the position rule: CURL_RIGHT always finishes on
                    // the left (page turned forward) and CURL_LEFT always on the right (previous
                    // page laid down).
                    if(handler) {
                        this.mAnimationSource.set(this.mPointerPos.point);
                        this.mAnimationTargetEvent=this.mCurlState==CURL_RIGHT?SET_CURL_TO_LEFT:SET_CURL_TO_RIGHT;
                        if (this.mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
                            this.mAnimationTarget.x = this.mRenderer.getPageRect(SET_CURL_TO_RIGHT).right;
                        } else {
                            if (mCurlState == CURL_RIGHT || this.mViewMode == SHOW_TWO_PAGES) {
                                this.mAnimationTarget.x = leftRect.left;
                            } else {
                                this.mAnimationTarget.x = rightRect.left;
                            }
                        }
                    }
                    // Hands control to onDrawFrame, which animates from mAnimationSource to
                    // mAnimationTarget over mAnimationDurationTime.
                    this.mAnimate = true;
                    this.requestRender();
                }
                break;

            default:
                break;
        }
        // Handled events return true so later moves and the release keep arriving.
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.mRenderer.setBackgroundColor(color);
        this.requestRender();
    }

    public void setEnableTouchPressure(boolean mode) {
        this.mEnableTouchPressure = mode;
    }

    public void setMargins(float left, float top, float right, float bottom) {
        this.mRenderer.setMargins(left, top, right, bottom);
    }

    public void setRenderLeftPage(boolean b) {
        this.mRenderLeftPage = b;
    }

    /**
     * Values other than SHOW_ONE_PAGE and SHOW_TWO_PAGES leave the mode unchanged.
     */
    public void setViewMode(int mode) {
        switch (mode) {
            case SHOW_ONE_PAGE: {
                this.mViewMode = mode;
                this.mRenderer.setViewMode(SHOW_ONE_PAGE);
                break;
            }
            case SHOW_TWO_PAGES: {
                this.mViewMode = mode;
                this.mRenderer.setViewMode(SHOW_TWO_PAGES);
                break;
            }
        }
    }

    private void init(Context context) {
        SCREENWIDTH = SupperApplication.getScreenWidth();
        SCREENHEIGHT = SupperApplication.getScreenHeight();
        if(SCREENWIDTH==0||SCREENHEIGHT==0){
            DisplayMetrics dm = ScreenUtil.getDisplayMetrics(context);
            SCREENWIDTH = dm.widthPixels;
            SCREENHEIGHT = dm.heightPixels;
        }
        // The renderer draws only when requestRender is called, so every change to a mesh must be
        // followed by one.
        this.mRenderer = new CurlRenderer(this);
        this.setRenderer(this.mRenderer);
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);

        // mesh detail scales with screen width, kept between 10 and 100
        int div=SCREENWIDTH/16;
        // For example 1080 / 16 = 67 divisions, 720 gives 45, and 2000 gives 125, which is capped
        // to 100.
        div=div < 10?10:div;
        div=div > 100?100:div;
        this.mPageLeft = new CurlMesh(div);
        this.mPageRight = new CurlMesh(div);
        this.mPageCurl = new CurlMesh(div);
        this.mPageLeft.setFlipTexture(true);
        this.mPageRight.setFlipTexture(false);
    }

    /**
     * Places the curl mesh's fold at pos along the unit form of dir with the given radius, keeping
     * the fold inside the page.
     */
    private void setCurlPos(final PointF pos, final PointF dir, final double radius) {
        // The else branch covers CURL_RIGHT and CURL_LEFT in single-page mode, both measured on
        // the right page; the first branch covers CURL_LEFT in two-page mode on the left page.
        if (this.mCurlState != CURL_RIGHT && (this.mCurlState != CURL_LEFT || this.mViewMode != SHOW_ONE_PAGE)) {
            if (this.mCurlState == CURL_LEFT) {
                final RectF rect = this.mRenderer.getPageRect(CurlRenderer.PAGE_LEFT);
                // At or past the outer edge there is nothing to curl, so the mesh is laid flat
                // instead.
                if (pos.x <= rect.left) {
                    this.mPageCurl.reset();
                    this.requestRender();
                    return;
                }
                if (pos.x > rect.right) {
                    pos.x = rect.right;
                }
                // The fold line is projected to the page edge. If it would leave the page through
                // the top or bottom, dir is rebuilt from pos and that corner so the fold stays
                // inside the page.
                if (dir.y != 0) {
                    final float pageWidth = pos.x - rect.right;
                    final float pageTopY = pageWidth * dir.x / dir.y + pos.y;
                    if (dir.y < 0 && pageTopY < rect.top) {
                        dir.x = rect.top - pos.y;
                        dir.y = pos.x - rect.right;
                    } else if (dir.y > 0 && pageTopY > rect.bottom) {
                        dir.x = pos.y - rect.bottom;
                        dir.y = rect.right - pos.x;
                    }
                }
            }
        } else {
            final RectF rect = this.mRenderer.getPageRect(SET_CURL_TO_RIGHT);
            if (pos.x >= rect.right) {
                this.mPageCurl.reset();
                this.requestRender();
                return;
            }
            if (pos.x < rect.left) {
                pos.x = rect.left;
            }
            if (dir.y != 0) {
                final float pageWidth = pos.x - rect.left;
                final float pageTopY = pageWidth * dir.x / dir.y + pos.y;
                if (dir.y < 0 && pageTopY < rect.top) {
                    dir.x = pos.y - rect.top;
                    dir.y = rect.left - pos.x;
                } else if (dir.y > 0 && pageTopY > rect.bottom) {
                    dir.x = rect.bottom - pos.y;
                    dir.y = pos.x - rect.left;
                }
            }
        }

        // dir is normalised before curling: for example (3, 4) becomes (0.6, 0.8). A zero vector
        // has no direction, so the mesh is reset flat.
        final double dist2 = Math.sqrt(dir.x * dir.x + dir.y * dir.y);
        if (dist2 != 0) {
            dir.x /= dist2;
            dir.y /= dist2;

            this.mPageCurl.curl(pos, dir, radius);
        } else {
            this.mPageCurl.reset();
        }
        this.requestRender();
    }

    /**
     * Rebuilds the scene for a new curl by removing all meshes, swapping the curl mesh with the
     * left or right one, loading the neighbour page and adding the meshes back.
     */
    private void startCurl(final int mode) {
        switch (mode) {
            case SET_CURL_TO_LEFT: {
                this.mRenderer.removeCurlMesh(this.mPageLeft);
                this.mRenderer.removeCurlMesh(this.mPageRight);
                this.mRenderer.removeCurlMesh(this.mPageCurl);
                final CurlMesh newMesh = this.mPageCurl;
                this.mPageCurl = this.mPageLeft;
                this.mPageLeft = newMesh;
                // The previous page is loaded into the left slot only when there is one; on the
                // first page the left mesh stays out of the scene.
                if(!isFirstPageForSelf()){
                    this.loadPrePageInfo();
                    this.mPageLeft.setRect(this.mRenderer.getPageRect(SET_CURL_TO_LEFT));
                    this.mPageLeft.setFlipTexture(true);
                    this.mPageLeft.reset();
                    if (this.mRenderLeftPage) {
                        this.mRenderer.addCurlMesh(this.mPageLeft);
                    }
                }
                boolean isLast=isLastPageForSelf();
                if (mBaseReaderHelper != null&&!isLast) {
                    this.mPageRight.setRect(this.mRenderer.getPageRect(SET_CURL_TO_RIGHT));
                    this.mPageRight.reset();
                    this.mRenderer.addCurlMesh(this.mPageRight);
                }
                // In single-page mode the backward curl lies over the right page unflipped; in
                // two-page mode it starts from the left page, flipped.
                if (this.mViewMode == SHOW_ONE_PAGE) {
                    this.mPageCurl.setRect(this.mRenderer.getPageRect(SET_CURL_TO_RIGHT));
                    this.mPageCurl.setFlipTexture(false);
                } else {
                    this.mPageCurl.setRect(this.mRenderer.getPageRect(SET_CURL_TO_LEFT));
                    this.mPageCurl.setFlipTexture(true);
                }

                this.mPageCurl.reset();
                this.mRenderer.addCurlMesh(this.mPageCurl);
                // Overwrites the curl state with the mode; the values match, so CURL_LEFT stays
                // CURL_LEFT.
                this.mCurlState = SET_CURL_TO_LEFT;
                break;
            }
            case SET_CURL_TO_RIGHT: {

                this.mRenderer.removeCurlMesh(this.mPageLeft);
                this.mRenderer.removeCurlMesh(this.mPageRight);
                this.mRenderer.removeCurlMesh(this.mPageCurl);
                // The old right mesh, which shows the current page, becomes the curl, and the
                // freed mesh becomes the right mesh and receives the next page.
                final CurlMesh newMesh = this.mPageCurl;
                this.mPageCurl = this.mPageRight;
                this.mPageRight = newMesh;
                if(!isFirstPageForSelf()){
                    this.mPageLeft.setRect(this.mRenderer.getPageRect(SET_CURL_TO_LEFT));
                    this.mPageLeft.reset();
                    if (this.mRenderLeftPage) {
                        this.mRenderer.addCurlMesh(this.mPageLeft);
                    }
                }
                boolean isLast=isLastPageForSelf();
                if (mBaseReaderHelper != null&&!isLast) {
                    this.loadNextPageInfo();
                    this.mPageRight.setRect(this.mRenderer.getPageRect(SET_CURL_TO_RIGHT));
                    this.mPageRight.setFlipTexture(false);
                    this.mPageRight.reset();
                    this.mRenderer.addCurlMesh(this.mPageRight);
                }

                this.mPageCurl.setRect(this.mRenderer.getPageRect(SET_CURL_TO_RIGHT));
                this.mPageCurl.setFlipTexture(false);
                this.mPageCurl.reset();
                this.mRenderer.addCurlMesh(this.mPageCurl);
                this.mCurlState = SET_CURL_TO_RIGHT;
                break;
            }
        }
    }

    /**
     * Loads the previous page into the left mesh and stores its position in selfNewPpr; the
     * helper's own position is put back afterwards, so nothing is committed until the flip
     * completes.
     */
    public void loadPrePageInfo() {
        // After a forward load the helper sits ahead, so it is first moved to the curl page's
        // record before stepping back.
        if(this.LAST_ORI==SimpleReaderView.SLIDE_ORIENTATION.NEXT&&this.mPageCurl!=null){
            PageInfo pageInfo=this.mPageCurl.getPageInfo();
            if(pageInfo!=null) {
                PageInfoPositionRecord ppr =pageInfo.getPositionRecord();
                this.mBaseReaderHelper.applyPositionRecord(ppr);
            }
        }
        this.LAST_ORI=SimpleReaderView.SLIDE_ORIENTATION.PRE;
        PageInfo center = null;
        LogUtil.e(TAG, "--------exec getPrePageInfo()");
        if (this.mBaseReaderHelper != null) {
            PageInfoPositionRecord curPpr=null;
            // The helper's position before the step is cloned so it can be restored in finally.
            PageInfoPositionRecord selPpr = this.mBaseReaderHelper.getLastPositionRecord();
            if(selPpr!=null){
                curPpr=selPpr.clone();
            }
            try {
                center = this.mBaseReaderHelper.getPrevPage();
                this.mPageLeft.setPageInfo(center);
                setSelfNewPpr(center.getPositionRecord());
            } catch (Exception e) {
                this.exceptionHandler.handleException(e);
            }finally {
                // The helper position is captured before the load and restored only while the view
                // is resumed, as in loadNextPageInfo.
                if(isScreenOn) {
                    if(curPpr!=null){
                        this.mBaseReaderHelper.applyPositionRecord(curPpr.clone());
                    }
                }
            }
        }
    }

    /**
     * Mirror of loadPrePageInfo: puts the next page into the right mesh and returns it, or returns
     * null if loading failed.
     */
    public PageInfo loadNextPageInfo() {
        PageInfo right = null;
        if(this.LAST_ORI==SimpleReaderView.SLIDE_ORIENTATION.PRE&&this.mPageCurl!=null){
            PageInfo pageInfo=this.mPageCurl.getPageInfo();
            if(pageInfo!=null) {
                PageInfoPositionRecord ppr=pageInfo.getPositionRecord();
                this.mBaseReaderHelper.applyPositionRecord(ppr);
            }
        }


        this.LAST_ORI=SimpleReaderView.SLIDE_ORIENTATION.NEXT;
        LogUtil.e(TAG, "--------exec getNextPageInfo()");
        if (this.mBaseReaderHelper != null) {
            PageInfoPositionRecord curPpr=null;
            PageInfoPositionRecord selPpr = this.mBaseReaderHelper.getLastPositionRecord();
            if(selPpr!=null){
                curPpr=selPpr.clone();
            }
            try {
                right = this.mBaseReaderHelper.getNextPage();
                this.mPageRight.setPageInfo(right);
                setSelfNewPpr(right.getPositionRecord());
            } catch (Exception e) {
                this.exceptionHandler.handleException(e);
            }finally {
                if(isScreenOn) {
                    if(curPpr!=null){
                        this.mBaseReaderHelper.applyPositionRecord(curPpr);
                    }
                }
            }
        }
        return right;
    }

    public void onSelfPause() {
        this.isScreenOn=false;
    }
    public void onSelfResume() {
        this.isScreenOn=true;
    }

    /**
     * Drops every mesh, the helper and the renderer; methods that use them cannot run after this.
     */
    public void freeMeshBitmap(){
        this.mPageLeft.clearPageInfo();
        this.mPageRight.clearPageInfo();
        this.mPageCurl.clearPageInfo();
        this.mRenderer.removeCurlMesh(this.mPageLeft);
        this.mRenderer.removeCurlMesh(this.mPageRight);
        this.mRenderer.removeCurlMesh(this.mPageCurl);
        this.mPageLeft=null;
        this.mPageRight=null;
        this.mPageCurl=null;
        this.mBaseReaderHelper=null;
        this.mRenderer=null;
    }

    private void setSelfNewPpr(PageInfoPositionRecord selfNewPpr) {
        this.selfNewPpr = selfNewPpr;
    }

    public void setSelfCurPpr(PageInfoPositionRecord selfCurPpr) {
        this.selfCurPpr = selfCurPpr;
    }

    /**
     * Rebuilds the resting scene around the helper's position, with the previous page on the left
     * and the current page on the right. It does nothing until a helper and a non-zero size are
     * known.
     */
    private void updateBitmaps() throws Exception {
        if (this.mBaseReaderHelper != null&&mWidth!=0&&mHeight!=0) {
            PageInfo center = null;
            PageInfo left = null;
            try{
                this.mCurlState = CURL_NONE;
                this.mRenderer.removeCurlMesh(this.mPageLeft);
                this.mRenderer.removeCurlMesh(this.mPageRight);
                this.mRenderer.removeCurlMesh(this.mPageCurl);
                // The read record is copied so the position can be recovered if no page loads.
                ReadRecord recoverRecord=this.mBaseReaderHelper.getReadRecord().copy();
                try {
                    // The previous page is fetched only when isEndOfBook is false; a failure just
                    // leaves no left page.
                    if (!this.mBaseReaderHelper.isEndOfBook()) {
                        left = this.mBaseReaderHelper.getPrevPage();
                    }

                } catch (Exception e) {
                    LogUtil.e(TAG, "Exception by getPrePageInfo:", e);
                    left = null;
                }
                boolean mustException = false;
                try {
                    // After a successful step back, getNextPage returns to the current page;
                    // otherwise the current page is read directly.
                    if(left!=null){
                        center = this.mBaseReaderHelper.getNextPage();
                    }else{
                        center = this.mBaseReaderHelper.getCurrentPage();
                    }
                    if(center!=null){
                        mustException=true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // fall back to the saved reading position when no page was loaded
                    if (!mustException) {
                        this.mBaseReaderHelper.setReadRecord(recoverRecord);
                        center = this.mBaseReaderHelper.getCurrentPage();
                    }
                }
                if (this.mPageLeft != null && left != null) {
                    this.mPageLeft.setPageInfo(left);
                    this.mPageLeft.setRect(this.mRenderer.getPageRect(SET_CURL_TO_LEFT));
                    this.mPageLeft.reset();
                    if (this.mRenderLeftPage) {
                        this.mRenderer.addCurlMesh(this.mPageLeft);
                    }
                }

                if (this.mPageRight != null && center != null) {
                    this.mPageRight.setPageInfo(center);
                    this.mPageRight.setRect(this.mRenderer.getPageRect(SET_CURL_TO_RIGHT));
                    this.mPageRight.reset();
                    this.setCurPageInfo(center);
                    this.mRenderer.addCurlMesh(this.mPageRight);
                }
                this.requestRender();
            }finally {
                if(this.listener!=null){
                    this.listener.onPageLoaded();
                }
            }
        }
    }

    /**
     * Reapplying selfCurPpr first makes a reload, such as one after a size change, return to the
     * page last committed.
     */
    public void loadCurPageInfo() throws Exception {
        if (this.selfCurPpr != null && this.mBaseReaderHelper != null) {
            this.mBaseReaderHelper.applyPositionRecord(this.selfCurPpr);
        }
        this.updateBitmaps();
    }
    /**
     * Clears the committed position, so the reload starts from wherever the helper already is.
     */
    public void loadCurPageInfoByFirst() throws Exception {
        this.setSelfCurPpr(null);
        this.updateBitmaps();
    }

    /**
     * Null is ignored. A clone of the page's position becomes selfCurPpr, and the selection
     * overlay is updated to the new page.
     */
    private void setCurPageInfo(PageInfo curPageInfo) {
        if (curPageInfo != null) {
            this.curPageInfo =curPageInfo;
            this.setSelfCurPpr(curPageInfo.getPositionRecord().clone());
            this.updateSelViewView();
        }
    }

    /**
     * Logs the page's position and up to its first 20 characters and returns that text; a null
     * page gives an empty string without logging.
     */
    public static String logPageInfoText(String TAG,  PageInfo pageInfo) {

        String curText;
        if (pageInfo == null) {
            curText = "";
        } else {
            curText = pageInfo.getText();
            if (curText != null && curText.length() > 20) {
                curText = curText.substring(0, 20);
            }
            LogUtil.e(TAG, pageInfo.getPositionRecord().toStr());
            LogUtil.e(TAG, "CUR_TEXT=" + curText);
        }
        return curText;
    }



    /**
     * Falls back to the meshes' pages in the order right, curl, left when no page has been
     * committed.
     */
    public PageInfo getCurPageInfo() {
        PageInfo rst=null;
        if (this.curPageInfo != null) {
            rst = this.curPageInfo;
        }else{
            rst = mPageRight.getPageInfo();
            if(rst==null){
                rst = mPageCurl.getPageInfo();
            }
            if(rst==null){
                rst = mPageLeft.getPageInfo();
            }
        }
        return rst;
    }

    /**
     * Gives the selection overlay the helper's paint and the current page so selections match the
     * rendered text.
     */
    private void updateSelViewView() {
        if (this.selView != null &&this.mBaseReaderHelper!=null) {
            PageInfo pageInfo=this.getCurPageInfo();
            if(pageInfo!=null){
                logPageInfoText(TAG,pageInfo);
                this.selView.setTextPaint(this.mBaseReaderHelper.getPaint());
                this.selView.setPageInfo(pageInfo);
            }
        }
    }
    public void destory(){
        this.recycleBitmaps();
    }

    /**
     * Recycles the bitmaps of the pages held by all three meshes; those bitmaps can no longer be
     * drawn afterwards.
     */
    public void recycleBitmaps() {
        this.recyclePageInfo(this.mPageCurl.getPageInfo());
        this.recyclePageInfo(this.mPageLeft.getPageInfo());
        this.recyclePageInfo(this.mPageRight.getPageInfo());
    }
    private void recyclePageInfo(PageInfo pageInfo) {
        if(pageInfo!=null&&pageInfo.getBitmap()!=null){
            pageInfo.getBitmap().recycle();
        }
    }

    /**
     * Any failure, including one from a missing helper or page, yields null.
     */
    public Bitmap getBG() {
        Bitmap rst=null;
        try{
            PageInfo pageInfo= this.mBaseReaderHelper.getCurrentPage();
            rst = pageInfo.getBitmap();
        }catch (Exception e){
            e.printStackTrace();
        }

        return rst;
    }

    /**
     * Decided by the current page's flag; without a page the helper's isEndOfBook answer is used,
     * and without a helper the result is false.
     */
    private boolean isFirstPageForSelf() {
        PageInfo pageInfo=this.getCurPageInfo();
        if(pageInfo==null){
            if(this.mBaseReaderHelper!=null) {
                return this.mBaseReaderHelper.isEndOfBook();
            }
        }else{
            return pageInfo.isFirstPage();
        }
        return false;
    }
    /**
     * Decided by the current page's flag; without a page the helper's isBeginningOfBook answer is
     * used, and without a helper the result is false.
     */
    private boolean isLastPageForSelf() {
        PageInfo pageInfo=this.getCurPageInfo();
        if(pageInfo==null){
            if(this.mBaseReaderHelper!=null) {
                return this.mBaseReaderHelper.isBeginningOfBook();
            }
        }else{
            return pageInfo.isLastPage();
        }
        return false;
    }
    /**
     * Turns a pointer position into a fold position, direction and radius, then hands them to
     * setCurlPos.
     */
    private void updateCurlPos(PointerPosition pointerPos) {
        double radius = this.mRenderer.getPageRect(CurlRenderer.PAGE_RIGHT).width() / 3.0f;
        // The radius is a third of the page width, scaled by (1 - pressure) and never below 0;
        // with pressure off it is the full third.
        double merge = Math.max(1.0f - pointerPos.pressure, 0.0f) * radius;
        this.mCurlPos.set(pointerPos.point);
        if (this.mCurlState == CURL_RIGHT || (this.mCurlState == CURL_LEFT && this.mViewMode == SHOW_TWO_PAGES)) {
            this.mCurlDir.x = this.mCurlPos.x - this.mDragStartPos.x;
            this.mCurlDir.y = this.mCurlPos.y - this.mDragStartPos.y;
            float dist = (float) Math.sqrt(this.mCurlDir.x * this.mCurlDir.x + this.mCurlDir.y * this.mCurlDir.y);
            float pageWidth = this.mRenderer.getPageRect(SET_CURL_TO_RIGHT).width();
            // curlLength is the half circumference of the fold. Near the end of the drag it
            // shrinks: with a 900 px page the radius is 300 and curlLength is about 942. Once dist
            // passes 1800 - 942 = 858, a dist of 1000 gives curlLength 800 and a radius of about
            // 255.
            double curlLength = merge * 3.141592653589793D;
            if (dist > pageWidth * 2 - curlLength) {
                curlLength = Math.max(2.0f * pageWidth - dist, 0.0f);
                merge = curlLength / 3.141592653589793d;
            }
            // Past curlLength, the fold trails the pointer by half the excess: 1000 against 800
            // moves it 100 px back toward the anchor. Closer in, it leads the pointer along a sine
            // bump.
            if (dist >= curlLength) {
                double translate = (dist - curlLength) / 2.0d;
                this.mCurlPos.x -= this.mCurlDir.x * translate / dist;
                this.mCurlPos.y -= translate * this.mCurlDir.y / dist;
            } else {
                double translateDist = Math.sin(Math.sqrt(dist / curlLength) * 3.141592653589793D)
                        * merge;
                this.mCurlPos.x += this.mCurlDir.x * translateDist / dist;
                this.mCurlPos.y += (translateDist * this.mCurlDir.y) / dist;
            }
            this.setCurlPos(this.mCurlPos, this.mCurlDir, merge);
        } else if (this.mCurlState == CURL_LEFT) {
            // Single-page backward curl: the radius is capped by the pointer's distance from the
            // page's left edge. With edges at 0 and 900, a pointer at 600 and a radius of 300, the
            // fold moves left by min(300, 300) to 300.
            float pageLeftX = this.mRenderer.getPageRect(CurlRenderer.PAGE_RIGHT).left;
            double clipRadius = Math.max(Math.min(this.mCurlPos.x - pageLeftX, merge), 0.0);
            float pageRightX = this.mRenderer.getPageRect(CurlRenderer.PAGE_RIGHT).right;
            this.mCurlPos.x = (float) (this.mCurlPos.x - Math.min(pageRightX - this.mCurlPos.x, clipRadius));
            this.mCurlDir.x = this.mCurlPos.x + this.mDragStartPos.x;
            this.mCurlDir.y = this.mCurlPos.y - this.mDragStartPos.y;
            this.setCurlPos(this.mCurlPos, this.mCurlDir, clipRadius);
        }
    }

    /**
     * Page loads and onPageSizeChanged report failures to this handler, and onDrawFrame calls the
     * listener when a flip ends, so both are set before pages load.
     */
    public void setmUserActionListener(UserActionListener listener, NotDownloadExceptionHandler no) {
        this.listener = listener;
        this.exceptionHandler = no;
    }
}
