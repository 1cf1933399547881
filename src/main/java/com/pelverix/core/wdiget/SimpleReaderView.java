/*
 * Shows a reading page with a ReaderView for each of the previous, current and next page, plus a
 * CurlView used instead when the ReaderStyle flip type is 2, and handles text selection on the
 * page. In the flat modes a drag moves prePageLeft or currPageLeft directly; on release a Timer
 * task posts a message every 5 ms to MyUpdateHandler, which moves the page by MOVE_SPEED until it
 * reaches an edge, then posts a delayed message that runs addNextPage or addPrePage to rotate the
 * three ReaderView references. A long press builds tmpSelectPosition, a range of line indices and
 * character offsets that the two handle ImageViews edit by dragging and that SelectionView draws.
 * When the selection is ready, a PopupWindow opens whose buttons report to the
 * OnTextSelectedListener. setSelectView has to run before any selection or onResume call, because
 * those paths use the handle views directly, and setHelper has to run before pages are laid out or
 * turned.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ClipboardUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.NotDownloadExceptionHandler;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ReaderUtil;
import com.pelverix.core.UserActionListener;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.core.old.OnTextSelectedListener;
import com.pelverix.core.old.YLShowable;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.HighXYPosition;
import com.pelverix.model.PageInfoPositionRecord;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 阅读视图容器：管理上一页、当前页、下一页以及 3D 翻页视图，并处理选字操作
 */
public class SimpleReaderView extends RelativeLayout implements View.OnLongClickListener, View.OnTouchListener{
    /**
     * Chooses which page moveLeft and moveRight move: PRE changes prePageLeft and CURR changes
     * currPageLeft. nextPage never moves by its own offset and only follows the current page in
     * slide mode.
     */
    private static final int PRE = 2;
    private static final int CURR = 3;

    /**
     * scrollStartX and scrollStartY hold the selection's start corner: the left edge of the first
     * selected character and the top of its line. onLongClick sets them, and handle drags update
     * them and compare against them to decide whether the two handles have crossed.
     */
    private float scrollStartX;

    private float scrollStartY;

    /**
     * scrollEndX and scrollEndY hold the end corner: the right edge of the last selected character
     * and the bottom of its line (line top plus line height).
     */
    private float scrollEndX;

    private float scrollEndY;

    private static final String TAG = "SimpleReaderView";

    /**
     * Read once from the default display in init and never refreshed. They drive the tap zones and
     * popup placement, while page offsets use the measured mWidth and mHeight.
     */
    private int SCREEN_WIDTH = 0;
    private int SCREEN_HEIGHT = 0;

    /**
     * Stays null until setHelper. onTouchEvent, onLayout and several loaders test for null, while
     * updateReaderStyle, loadNextChapterInfo and loadPreChapterInfo use it directly and need
     * setHelper to have run.
     */
    private volatile BaseReaderHelper helper = null;

    /**
     * Added last in init, so it sits above the three page views. It is only visible when
     * changeViewVisibility gets flip type 2.
     */
    CurlView d3View = null;

    private UserActionListener userActionListener = null;

    /**
     * Receives exceptions from page rotation in the handler and from the public load methods.
     * Those catch blocks call it with no null test, so setUserActionListener must run before pages
     * are turned.
     */
    private volatile NotDownloadExceptionHandler exceptionHandler = null;

    /**
     * These fields name slots, not fixed views. addNextPage and addPrePage swap the references so
     * currPage always points at the view showing the current page, and the three ReaderView
     * objects are reused rather than recreated.
     */
    private ReaderView nextPage;
    private ReaderView currPage;
    private ReaderView prePage;

    /**
     * Also passes both objects to the CurlView, so page events and download failures reach the
     * same listener in 3D and flat modes.
     */
    public void setUserActionListener(UserActionListener userActionListener, NotDownloadExceptionHandler exceptionHandler){
        this.userActionListener=userActionListener;
        this.exceptionHandler=exceptionHandler;
        if(this.d3View!=null){
            d3View.setmUserActionListener(userActionListener,exceptionHandler);
        }
    }

    /**
     * 日志输出用的名称映射
     */
    private static SparseArray<String> logMap = new SparseArray<String>();
    /**
     * whatMap and stateMap only turn message codes and states into readable text for the log line
     * in handleMessage.
     */
    private static SparseArray<String> whatMap = new SparseArray<String>();
    private static SparseArray<String> stateMap = new SparseArray<String>();

    /**
     * The maps are static and shared by every instance, and each constructor runs this method.
     * Clearing first keeps a repeated run from depending on earlier content, although the entries
     * are the same each time.
     */
    private void initMaps() {
        logMap.clear();
        whatMap.clear();
        stateMap.clear();
        logMap.put(MotionEvent.ACTION_DOWN, "ACTION_DOWN");
        logMap.put(MotionEvent.ACTION_MOVE, "ACTION_MOVE");
        logMap.put(MotionEvent.ACTION_UP, "ACTION_UP");
        logMap.put(MotionEvent.ACTION_CANCEL, "ACTION_CANCEL");

        whatMap.put(WHAT_ADD_NEXT, "添加下一章");
        whatMap.put(WHAT_ADD_PRE, "添加上一章");
        whatMap.put(WHAT_LOAD_AUTO, "自动加载");
        whatMap.put(WHAT_LOAD_NEXT, "加载下一章");
        whatMap.put(WHAT_LOAD_PRE, "加载上一章");

        stateMap.put(STATE_MOVE, "滑动中");
        stateMap.put(STATE_STOP, "已停止");
    }


    /**
     * Falls back to the numeric code as text for any action not in logMap, for example
     * ACTION_POINTER_DOWN.
     */
    private static String getActionInfo(int action) {
        String info = logMap.get(action);
        return info == null ? action + "" : info;
    }

    /**
     * Has the same value as ViewGroup.LayoutParams.MATCH_PARENT, so each child created in init
     * fills this layout.
     */
    private final int MATCH_PARENT = -1;

    private final int INVALID_SIZE = 20;

    public SimpleReaderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Gives the handling inside the do/while blocks of onTouchEvent a way to reach the inherited
     * View touch handling. That handling is also what detects the long press that calls
     * onLongClick.
     */
    private boolean superInvoke(MotionEvent ev){
        return super.onTouchEvent(ev);
    }

    public SimpleReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Created in init. releaseTimer cancels it and sets it to null, and startMoving creates a new
     * one if it is missing.
     */
    private Timer mTimer;
    // 标识初始情况
    private boolean inited = false;

    /**
     * Each page view is inserted at index 0, so the last one added is at the bottom: nextPage at
     * the bottom, currPage above it, prePage above that, and d3View appended on top. Overlap mode
     * depends on this order, because the moving page must cover the one it reveals.
     */
    private void init(Context context) {
        this.initScreenWH(context);
        // 允许子视图绘制到边界之外
        setClipChildren(false);

        // With setClipChildren(false), lets children draw into the padding area as well as outside
        // their own bounds.
        setClipToPadding(false);
        this.initMaps();
        mTimer = new Timer();

        RelativeLayout.LayoutParams lp = null;
        prePage = new ReaderView(context);
        lp = new RelativeLayout.LayoutParams(MATCH_PARENT,  MATCH_PARENT);
        addView((View) prePage, 0, lp);

        currPage = new ReaderView(context);
        lp = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        addView((View) currPage, 0, lp);

        nextPage = new ReaderView(context);
        lp = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        addView((View) nextPage, 0, lp);

        d3View=new CurlView(context);
        lp = new RelativeLayout.LayoutParams(MATCH_PARENT,  MATCH_PARENT);
        addView((View) d3View, lp);

        // The long press itself is detected by the inherited View.onTouchEvent, reached through
        // superInvoke, which then calls onLongClick.
        setOnLongClickListener(this);
    }

    /**
     * Uses the older Display getters, which give the default display size in pixels at
     * construction time.
     */
    private void initScreenWH(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        SCREEN_WIDTH = display.getWidth();
        SCREEN_HEIGHT = display.getHeight();
    }


    /**
     * Set to true by a successful long press. onTouchEvent clears it on each ACTION_DOWN that
     * reaches page handling, and resetSelectView clears it too. While it is true, ACTION_UP does
     * not turn pages.
     */
    private boolean isTextSelecting = false;

    /**
     * Order matters: tmpSelectPosition is set to null before selView.reDraw, so the selection view
     * gets a null range and removes the highlight, and then the handles are hidden and reset.
     */
    private void resetSelectView() {
        this.closePopupWindow();
        isTextSelecting = false;
        tmpSelectPosition = null;
        selView.reDraw(tmpSelectPosition);
        this.resetSelectIcon();
    }

    /**
     * In 3D mode asks the CurlView. Otherwise tries currPage, then nextPage, then prePage, so a
     * page is found even when currPage has nothing loaded yet. Returns null when none of them has
     * a page.
     */
    private PageInfo getCurrentPageInfo(){
        PageInfo pageInfo=null;
        if(is3D()){
            pageInfo=d3View.getCurPageInfo();
        }else{
            pageInfo=currPage.getPageInfo();
            if(pageInfo==null){
                pageInfo=nextPage.getPageInfo();
            }
            if(pageInfo==null){
                pageInfo=prePage.getPageInfo();
            }
        }
        return  pageInfo;
    }

    /**
     * The active selection, in page-local terms: start and end line indices, plus character
     * offsets inside those lines. The end offset is exclusive, so a one-character selection at
     * offset 4 is stored as start 4, end 5 on the same line.
     */
    private PageInfoPositionRecord tmpSelectPosition = null;
    /**
     * Width of the character under the long press. onTouch uses it as the smallest horizontal drag
     * that moves a handle.
     */
    float charWidth = 0F;
    /**
     * INVISIBLE, unlike GONE, keeps the handles in layout, so their getWidth and getHeight can be
     * used when they are positioned.
     */
    private final int Visibility_Init = View.INVISIBLE;

    /**
     * Selects the single character under the last ACTION_DOWN point (startX, startY). The page
     * must be at rest: in 3D the CurlView state must be non-zero; otherwise state must not be
     * STATE_MOVE, or right must be at 0 or mWidth. Always returns true, so the long click counts
     * as handled even when nothing is selected.
     */
    @Override
    public boolean onLongClick(View v) {
        this.tmpSelectPosition = null;
        LogUtil.e(TAG, "onLongClick()----------------------coming------");
        // 翻页滑动过程中不进行选字
        if(is3D()?d3View.getState() != 0:(state!=STATE_MOVE||right == 0 || right == mWidth)){
            // 获取当前 pageInfo
            PageInfo currPageInfo = this.getCurrentPageInfo();
            // Nothing is selected when the press lands on an existing highlight; processOnActionUp
            // opens that highlight's popup on release instead. If the current page is null, the
            // long press does nothing.
            if(currPageInfo!=null&&currPageInfo.getHighXYPosition(startX,startY)==null){
                try {
                    // The do/while(false) is only a block that can be left with break; the
                    // surrounding catch swallows any exception, such as a substring out of range,
                    // and the press then ends with whatever state was already set.
                    do {
                        ArrayList<YLShowable> show = currPageInfo.getShowables();
                        if (show == null || show.size() == 0)
                            break;

                        Paint p = helper.getPaint();
                        for (int i = 0; i < show.size(); i++) {
                            YLShowable ys = show.get(i);
                            // A line matches when startY lies between its top and top plus line
                            // height. For example, a line at 100 with line height 40 accepts
                            // startY from 100 through 140. The first matching line wins.
                            if (!(startY >= ys.getLineSpacing() && startY <= ys.getLineSpacing() + currPageInfo.getLineHeight())) {
                                continue;
                            }
                            // A showable of type 2 ends the long press with no selection. Handle
                            // drags skip the same type.
                            if (ys.getType()==2) {
                                return true;
                            }
                            this.scrollStartY=ys.getLineSpacing();
                            String info = ys.getText();
                            // x , y 所在的字符索引
                            int index = p.breakText(info, true, startX - currPageInfo.getTextLeft(), null);
                            String selectedStr = null;
                            // breakText counts how many characters fit between the text's left
                            // edge and the touch x. When the touch is past the end of the line the
                            // count equals the length, so the code steps back one and the last
                            // character is selected. For "abcd" that gives the prefix "abc" and
                            // selects "d"; a count of 2 gives the prefix "ab" and selects "c".
                            if (index == info.length()) {
                                selectedStr = info.substring(0, index - 1);
                            } else if (index < info.length()) {
                                selectedStr = info.substring(0, index);
                            }
                            String tmpStr = selectedStr;
                            // scrollStartX is the selected character's left edge and scrollEndX
                            // its right edge. Example: textLeft 20, prefix width 60 and
                            // prefix-plus-one width 78 give start 80, end 98 and charWidth 18.
                            this.scrollStartX = p.measureText(tmpStr) + currPageInfo.getTextLeft();
                            scrollEndX = currPageInfo.getTextLeft() + p.measureText(info.substring(0, tmpStr.length() + 1));
                            charWidth=scrollEndX-scrollStartX;
                            scrollEndY=scrollStartY+currPageInfo.getLineHeight();
                            isTextSelecting = true;
                            // Besides the one-character range on line i, the record copies the
                            // chapter index and page start positions from the current page's
                            // position record.
                            PageInfoPositionRecord curPageInfoPositionRecord = getCurPageInfo().getPositionRecord();
                            tmpSelectPosition = new PageInfoPositionRecord(i, tmpStr.length(), i, tmpStr.length() + 1,
                                    curPageInfoPositionRecord.getChapterIndex(), curPageInfoPositionRecord.getPageStartShowableIndex(), curPageInfoPositionRecord.getPageStartIndexOfShowable());
                            break;
                        }
                        // Only reached with a selection when a line matched. The handles are
                        // placed and the action popup opens straight away, before any drag.
                        if (tmpSelectPosition != null) {
                            this.updateStartAndEndPosition(currPageInfo, p);
                            this.callOnTextSelectListener();
                        }
                    } while (false);
                } catch (Exception e) {
                }
            }
        }

        return true;
    }

    /**
     * Returns an empty string instead of throwing when the range is negative, reversed or empty,
     * the text is null or empty, or end is past the text's length. For example ("hello", 1, 3)
     * gives "el" and ("hello", 3, 3) gives "".
     */
    private String subStrForSelf(String txt, int start, int end) {
        String result = "";
        do {
            if (start < 0 || end < 0 || start >= end || txt == null || txt.length() == 0)
                break;
            if (end > txt.length())
                break;
            try {
                result = txt.substring(start, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        return result;
    }

    /**
     * X of the previous move event, so each ACTION_MOVE shifts the dragged page only by the
     * distance since the last event.
     */
    private float lastX;

    /**
     * startX and startY are the ACTION_DOWN point. They are the long-press location, and they
     * decide whether a release counts as a tap.
     */
    private float startX;

    private float startY;

    /**
     * myStartX and myStartY are the raw screen point of a handle's ACTION_DOWN. They are not
     * updated on move, so the drag threshold in onTouch is measured from where the drag began, and
     * they are reset to 0 on release.
     */
    float myStartX;

    float myStartY;

    public enum XY {
        start, end
    }

    /**
     * Turns a raw touch point on a handle into a new selection end. It copies the current range,
     * swaps the handles if the drag crossed the other end, then takes the first line (skipping
     * type 2) whose bottom is at or below the adjusted y and uses breakText at x for the offset.
     * tmpSelectPosition changes, and the handles are placed again, only when the result differs.
     */
    private void updatePageInfoPositionRecordByXY(float x, float y, XY xy, ImageView v) {
        PageInfo currPageInfo = this.getCurrentPageInfo();
        ArrayList<YLShowable> show = currPageInfo.getShowables();
        if (show == null || show.size() == 0)
            return;

        // A working copy, so isEq can tell afterwards whether the drag changed anything.
        PageInfoPositionRecord newPositionRecord = new PageInfoPositionRecord();
        newPositionRecord.setStartShowableIndex(tmpSelectPosition.getStartShowableIndex());
        newPositionRecord.setStartIndexOfShowable(tmpSelectPosition.getStartIndexOfShowable());
        newPositionRecord.setEndShowableIndex(tmpSelectPosition.getEndShowableIndex());
        newPositionRecord.setEndIndexOfShowable(tmpSelectPosition.getEndIndexOfShowable());

        // 拖动越过另一端时交换开始和结束图标
        if (xy == XY.end) {
            // Dragging the end handle above the start line swaps the two ImageView references and
            // resets their images and tags. The view under the finger now has tag "start", so
            // later move events on it are treated as start drags. The old start becomes the fixed
            // end, and this move carries on as a start drag.
            if (y < scrollStartY) {

                ImageView tmp = ivSelStart;
                ivSelStart = ivSelEnd;
                ivSelEnd = tmp;
                ivSelStart.setTag("start");
                ivSelStart.setImageResource(R.drawable.ic_sel_start);
                ivSelEnd.setTag("end");
                ivSelEnd.setImageResource(R.drawable.ic_sel_end);
                newPositionRecord.setEndShowableIndex(tmpSelectPosition.getStartShowableIndex());
                newPositionRecord.setEndIndexOfShowable(tmpSelectPosition.getStartIndexOfShowable());
                this.scrollEndX = scrollStartX;
                this.scrollEndY = scrollStartY;
                xy = XY.start;
            }
        } else {
            // Mirror of the case above: dragging the start handle below the end line makes it the
            // end handle, and the old end position becomes the fixed start.
            if (xy == XY.start && y > scrollEndY) {
                ImageView tmp = ivSelStart;
                ivSelStart = ivSelEnd;
                ivSelEnd = tmp;

                ivSelStart.setTag("start");
                ivSelStart.setImageResource(R.drawable.ic_sel_start);
                ivSelEnd.setTag("end");
                ivSelEnd.setImageResource(R.drawable.ic_sel_end);

                newPositionRecord.setStartShowableIndex(tmpSelectPosition.getEndShowableIndex());
                newPositionRecord.setStartIndexOfShowable(tmpSelectPosition.getEndIndexOfShowable());
                this.scrollStartX = scrollEndX;
                this.scrollStartY = scrollEndY;

                xy = XY.end;
            }
        }

        Paint p = helper.getPaint();
        // 说明移动的是开始位置坐标
        if (xy == XY.start) {
            // The start handle sits above its line (its bottom is the line top) and the end handle
            // sits below its line. So y is moved half a handle toward the text, down for the start
            // and up for the end, and x is shifted half a handle width before the line is looked
            // up.
            x = x - ivSelStart.getWidth() / 2;
            y = y + ivSelStart.getHeight() / 2;
            for (int i = 0; i < show.size(); i++) {
                YLShowable ys = show.get(i);
                // Picks the first line whose bottom is at or below y. With lines at 100, 140 and
                // 180 and line height 40, y=150 picks the line at 140, because the first line's
                // bottom, 140, is above 150. If no line qualifies, the start is left unchanged.
                if (ys.getLineSpacing() + currPageInfo.getLineHeight() >= y && ys.getType()!=2) {
                    scrollStartY=ys.getLineSpacing();
                    String info = ys.getText();
                    int index = p.breakText(info, true, x - currPageInfo.getTextLeft(), null);
                    String tmpStr = null;

                    // Both branches keep the breakText count, so the offset is the number of
                    // characters left of x. As an end offset it is exclusive, so characters fully
                    // left of the point are selected.
                    if (index == info.length()) {
                        tmpStr = info.substring(0, index);
                    } else if (index < info.length()) {
                        tmpStr = info.substring(0, index);
                    }
                    scrollStartX = p.measureText(tmpStr)+currPageInfo.getTextLeft();

                    newPositionRecord.setStartShowableIndex(i);
                    newPositionRecord.setStartIndexOfShowable(tmpStr.length());
                    break;
                }
            }
        } else {
            {
                x = x + ivSelEnd.getWidth() / 2;
                y = y - ivSelEnd.getHeight() / 2;
                for (int i = 0; i < show.size(); i++) {
                    YLShowable ys = show.get(i);
                    if (ys.getLineSpacing() + currPageInfo.getLineHeight() >= y && ys.getType()!=2) {
                        String info = ys.getText();
                        int index = p.breakText(info, true, x - currPageInfo.getTextLeft(), null);
                        String tmpStr = null;

                        if (index == info.length()) {
                            tmpStr = info.substring(0, index);
                        } else if (index < info.length()) {
                            tmpStr = info.substring(0, index);
                        }
                        scrollEndX = p.measureText(tmpStr) + currPageInfo.getTextLeft();
                        // The end corner is the bottom of the chosen line. The next drag compares
                        // against it to detect the start handle crossing.
                        scrollEndY = ys.getLineSpacing() + currPageInfo.getLineHeight();
                        newPositionRecord.setEndShowableIndex(i);
                        newPositionRecord.setEndIndexOfShowable(tmpStr.length());
                        break;
                    }
                }
            }
        }


        // isEq keeps a finger moving within the same character from placing the handles again and
        // redrawing the selection.
        do {
            if (!tmpSelectPosition.isEq(newPositionRecord)) {
                tmpSelectPosition.setStartShowableIndex(newPositionRecord.getStartShowableIndex());
                tmpSelectPosition.setStartIndexOfShowable(newPositionRecord.getStartIndexOfShowable());
                tmpSelectPosition.setEndShowableIndex(newPositionRecord.getEndShowableIndex());
                tmpSelectPosition.setEndIndexOfShowable(newPositionRecord.getEndIndexOfShowable());
                this.updateStartAndEndPosition(currPageInfo, p);
            }
        } while (false);
    }

    /**
     * Besides resuming the CurlView, reapplies after 500 ms the handle bounds last saved by
     * updateStartAndEndPosition. Positions set directly with layout() only last until the parent
     * lays the handles out again.
     */
    public void onResume() {
        d3View.onSelfResume();
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ivSelStart.getVisibility() == VISIBLE) {
                    ivSelStart.layout(leftStart, topStart, rightStart, bottomStart);
                }
                if (ivSelEnd.getVisibility() == VISIBLE) {
                    ivSelEnd.layout(leftEnd, topEnd, rightEnd, bottomEnd);
                }
            }
        }, 500);
    }

    public void onPause(){
        d3View.onSelfPause();
    }

    /**
     * Last bounds computed for the start handle; onResume reapplies them.
     */
    int leftStart;
    int topStart;
    int rightStart;
    int bottomStart;

    /**
     * Last bounds computed for the end handle; onResume reapplies them.
     */
    int leftEnd;
    int topEnd;
    int rightEnd;
    int bottomEnd;

    /**
     * Places both handles from tmpSelectPosition, then redraws selView. Each handle is centred
     * horizontally on its character edge. The start handle's bottom is the start line's top, and
     * the end handle's top is the end line's top plus the page's line bottom offset. A null
     * selection hides the handles instead.
     */
    private void updateStartAndEndPosition(PageInfo pageInfo, Paint p) {
        do {
            if (this.tmpSelectPosition == null) {
                this.resetSelectIcon();
                break;
            }
            int startShowableIndex = tmpSelectPosition.getStartShowableIndex();
            int endShowableIndex = tmpSelectPosition.getEndShowableIndex();

            ArrayList<YLShowable> show = pageInfo.getShowables();

            for (int i = startShowableIndex; i <= endShowableIndex; i++) {
                YLShowable ys = show.get(i);
                String text = ys.getText();
                float lineStartY = ys.getLineSpacing();
                float lineEndY = lineStartY + pageInfo.getLineBottomOffset();

                // 开始和结束在同一行
                if (startShowableIndex == endShowableIndex) {

                    // The start handle and the end handle are placed from the same line when the
                    // selection stays inside one line.
                    String addStartViewStr = text.substring(0, tmpSelectPosition.getStartIndexOfShowable());
                    String addEndViewStr = text.substring(0, tmpSelectPosition.getEndIndexOfShowable());

                    float startLenX = pageInfo.getTextLeft() + p.measureText(addStartViewStr);
                    float endLenX = pageInfo.getTextLeft() + p.measureText(addEndViewStr);
                    // Example: textLeft 20 and prefix width 60 give startLenX 80. A 30x40 handle
                    // on a line whose top is 100 gets left 65, top 60, right 95 and bottom 100.
                    // The half width uses integer division before rounding.
                    leftStart = Math.round(startLenX - ivSelStart.getWidth() / 2);
                    topStart = Math.round(lineStartY - ivSelStart.getHeight());
                    rightStart = leftStart + ivSelStart.getWidth();
                    bottomStart = topStart + ivSelStart.getHeight();

                    ivSelStart.layout(leftStart, topStart, rightStart, bottomStart);
                    ivSelStart.setVisibility(VISIBLE);

                    leftEnd = Math.round(endLenX - ivSelEnd.getWidth() / 2);
                    topEnd = Math.round(lineEndY);
                    rightEnd = leftEnd + ivSelEnd.getWidth();
                    bottomEnd = topEnd + ivSelEnd.getHeight();

                    ivSelEnd.layout(leftEnd, topEnd, rightEnd, bottomEnd);
                    ivSelEnd.setVisibility(VISIBLE);
                    break;
                }

                // A start line after the end line leaves the loop with the handles where they
                // were, but selView is still redrawn below.
                if (startShowableIndex >= endShowableIndex)
                    break;

                // On multi-line selections the start handle is placed from the first line only,
                // and the loop moves on.
                if (i == startShowableIndex) {
                    String addStartViewStr = text.substring(0, tmpSelectPosition.getStartIndexOfShowable());
                    float startLenX = pageInfo.getTextLeft() + p.measureText(addStartViewStr);
                    leftStart = Math.round(startLenX - ivSelStart.getWidth() / 2);
                    topStart = Math.round(lineStartY - ivSelStart.getHeight());
                    rightStart = leftStart + ivSelStart.getWidth();
                    bottomStart = topStart + ivSelStart.getHeight();

                    ivSelStart.layout(leftStart, topStart, rightStart, bottomStart);
                    ivSelStart.setVisibility(View.VISIBLE);

                    continue;
                }

                // The end handle is placed from the last line only. Lines in between do not change
                // either handle.
                if (i == endShowableIndex) {
                    String addEndViewStr = text.substring(0, tmpSelectPosition.getEndIndexOfShowable());

                    float endLenX = pageInfo.getTextLeft() + p.measureText(addEndViewStr);
                    leftEnd = Math.round(endLenX - ivSelEnd.getWidth() / 2);
                    topEnd = Math.round(lineEndY);
                    rightEnd = leftEnd + ivSelEnd.getWidth();
                    bottomEnd = topEnd + ivSelEnd.getHeight();

                    ivSelEnd.layout(leftEnd, topEnd, rightEnd, bottomEnd);
                    ivSelEnd.setVisibility(View.VISIBLE);

                    continue;
                }
                if (i < endShowableIndex) {
                    float endX = pageInfo.getTextLeft() + p.measureText(text);
                    continue;
                }
            }

            // Runs after every placement, so the drawn highlight always follows the record the
            // handles were placed from.
            selView.reDraw(this.tmpSelectPosition);

        } while (false);
    }

    /**
     * Drags may have swapped the ivSelStart and ivSelEnd references, so tags and images are set
     * again to match the field names. onTouch decides which end is dragged only from the tag.
     */
    private void resetSelectIcon() {
        ivSelStart.setVisibility(Visibility_Init);
        ivSelEnd.setVisibility(Visibility_Init);
        ivSelStart.setTag("start");
        ivSelEnd.setTag("end");
        ivSelStart.setImageResource(R.drawable.ic_sel_start);
        ivSelEnd.setImageResource(R.drawable.ic_sel_end);
    }

    /**
     * The CurlView gets selView as it is at this moment, so calling setSelectView first gives it
     * the selection view. helper and its ReaderStyle must not be null, because the flip type is
     * read straight away to decide which views are visible.
     */
    public void setHelper(BaseReaderHelper helper) {
        this.helper = helper;
        if(d3View!=null){
            d3View.setmBaseReaderHelper(this.helper,selView);
        }
        this.changeViewVisibility(this.helper.getReaderStyle().getFlipType());

        this.getCurrentAnimationType();
    }

    public BaseReaderHelper getHelper() {
        return helper;
    }


    /**
     * Flip types not listed fall back to SLIDE_LEFT_RIGHT, and so does a missing helper or style.
     * Flip type 2 is also the value that changeViewVisibility and updateReaderStyle treat as 3D.
     */
    private AnimationType getCurrentAnimationType() {
        // Runs on every move event, timer step and draw, so a flip type change is seen on the next
        // frame without any cached state.
        AnimationType currentAnimationType = AnimationType.SLIDE_LEFT_RIGHT;

        if (helper != null) {
            ReaderStyle readerStyle = helper.getReaderStyle();
            if (readerStyle != null) {
                if (readerStyle.getFlipType() == 2) {
                    currentAnimationType = AnimationType.D3;
                } else if (readerStyle.getFlipType() == 4) {
                    currentAnimationType = AnimationType.SLIDE_LEFT_RIGHT;
                } else if (readerStyle.getFlipType() == 3) {
                    currentAnimationType = AnimationType.OVERLAP_LEFT_RIGHT;
                } else if (readerStyle.getFlipType() == 6) {
                    currentAnimationType = AnimationType.SLIDE_LEFT_RIGHT;
                } else if (readerStyle.getFlipType() == 5) {
                    currentAnimationType = AnimationType.SLIDE_LEFT_RIGHT;
                } else if (readerStyle.getFlipType() == 10) {
                    currentAnimationType = AnimationType.NONE;
                }
            }
        }
        return currentAnimationType;
    }

    /**
     * Cancels the timer before releasing the helper and pages, so no new tick posts animation
     * steps against released pages.
     */
    public void destory() {
        releaseTimer();
        if (this.helper != null) {
            this.helper.release();
        }
        prePage.destory();
        currPage.destory();
        nextPage.destory();
        if(d3View!=null){
            d3View.destory();
        }
    }

    /**
     * Handle views owned outside this class and given to it by setSelectView.
     */
    ImageView ivSelStart = null;
    ImageView ivSelEnd = null;
    private SelectionView selView = null;

    /**
     * This view becomes the touch listener of both handles, so dragging them goes through onTouch.
     */
    public void setSelectView(ImageView ivSelStart, ImageView ivSelEnd, SelectionView selView) {
        this.ivSelStart = ivSelStart;
        this.ivSelEnd = ivSelEnd;
        this.selView = selView;

        this.resetSelectIcon();

        this.ivSelStart.setOnTouchListener(this);
        this.ivSelEnd.setOnTouchListener(this);
    }

    /**
     * Handles handle drags. Every event first closes the popup. DOWN saves the raw point; MOVE
     * picks the handle by its tag and moves it once the finger has gone far enough; UP builds the
     * text and opens the popup again. Other actions go to the inherited onTouchEvent, not to this
     * class's page-turning override.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isDo = true;

        if (selView == v) {
            return true;
        }
        this.closePopupWindow();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                myStartX = event.getRawX();
                myStartY = event.getRawY();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                XY xy = XY.start;
                if (!v.getTag().toString().equals("start")) {
                    xy = XY.end;
                }
                float x = event.getRawX();
                float y = event.getRawY();
                boolean canDo = false;
                // 移动不足一个字符宽度且不足一行高度时不更新
                do {
                    // Example: charWidth 18 and line height 40. A move of 10 px across and 20 px
                    // down is ignored, while 20 px across updates. Since the origin is the DOWN
                    // point, once past the threshold each further move updates.
                    if (Math.abs(x - myStartX) < charWidth && Math.abs(y - myStartY) < getCurrentPageInfo().getLineHeight())
                        break;
                    canDo = true;
                } while (false);

                if (canDo) {
                    this.updatePageInfoPositionRecordByXY(x, y, xy, (ImageView) v);
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                myStartX = 0;
                myStartY = 0;
                this.callOnTextSelectListener();
            }
            break;

            default:
                isDo = super.onTouchEvent(event);
                break;
        }


        return isDo;
    }


    private OnTextSelectedListener onTextSelectedListener = null;

    public void setOnTextSelectedListener(OnTextSelectedListener l) {
        this.onTextSelectedListener = l;
    }


    /**
     * Builds the selected text: inside one line it uses subStrForSelf; across lines it takes the
     * tail of the start line, whole middle lines and the head of the end line, clamped to its
     * length. Lines "abcdef", "ghij", "klm" with start (0,4) and end (2,2) give "efghijkl". With a
     * listener and non-empty text it then fills a position record and shows the popup.
     */
    private void callOnTextSelectListener() {
        do {
            if (tmpSelectPosition == null)
                break;
            PageInfo pageInfo = getCurrentPageInfo();
            ArrayList<YLShowable> show = pageInfo.getShowables();
            if (show == null || show.size() == 0)
                break;
            StringBuffer sb = new StringBuffer();
            for (int i = tmpSelectPosition.getStartShowableIndex(); i <= tmpSelectPosition.getEndShowableIndex(); i++) {
                String text = show.get(i).getText();
                // Inside this do/while(false), continue checks the false condition and leaves the
                // inner block, so it works like break and the for loop moves to the next line.
                do {
                    if (tmpSelectPosition.getStartShowableIndex() > tmpSelectPosition.getEndShowableIndex())
                        break;
                    if (tmpSelectPosition.getStartShowableIndex() == tmpSelectPosition.getEndShowableIndex()) {
                        String tmpStr = subStrForSelf(text, tmpSelectPosition.getStartIndexOfShowable(), tmpSelectPosition.getEndIndexOfShowable());
                        if (!TextUtils.isEmpty(tmpStr)) {
                            sb.append(tmpStr);
                        }
                        break;
                    }
                    if (i == tmpSelectPosition.getStartShowableIndex()) {
                        int index = tmpSelectPosition.getStartIndexOfShowable();
                        if (index < text.length())
                            sb.append(text.substring(index));
                        continue;
                    }
                    if (i == tmpSelectPosition.getEndShowableIndex()) {
                        int index = tmpSelectPosition.getEndIndexOfShowable();
                        if (index > text.length())
                            index = text.length();
                        sb.append(text.substring(0, index));
                        continue;
                    }
                    sb.append(text);
                } while (false);
            }
            LogUtil.e(TAG, "(2)selectedStr=" + sb);
            // 有选中的文字时弹出操作菜单
            do{
                if(this.onTextSelectedListener==null){
                    break;
                }
                if(sb.length()==0){
                    break;
                }
                // The record returned by the current page's getPositionRecord gets the selection:
                // line indices from each showable's getEndOffset, character positions as
                // getLineIndex plus the offset in the line, and chapter index from the start
                // showable's getStartOffset, along with book id, title, time and text.
                PageInfoPositionRecord curPageInfoPositionRecord = getCurPageInfo().getPositionRecord();
                YLShowable startYs=pageInfo.getShowables().get(tmpSelectPosition.getStartShowableIndex());
                YLShowable endYs=pageInfo.getShowables().get(tmpSelectPosition.getEndShowableIndex());
                // Uses the book id from the read record when it is present, otherwise the helper's
                // book.
                String bookId=helper.getReadRecord().getBookId();
                if(bookId==null){
                    bookId=helper.getBook().getBookID();
                }
                curPageInfoPositionRecord.setBookId(bookId);
                curPageInfoPositionRecord.setStartShowableIndex(startYs.getEndOffset());
                curPageInfoPositionRecord.setEndShowableIndex(endYs.getEndOffset());
                curPageInfoPositionRecord.setStartIndexOfShowable(startYs.getLineIndex()+tmpSelectPosition.getStartIndexOfShowable());
                curPageInfoPositionRecord.setEndIndexOfShowable(endYs.getLineIndex() + tmpSelectPosition.getEndIndexOfShowable());
                curPageInfoPositionRecord.setChapterIndex(startYs.getStartOffset());
                curPageInfoPositionRecord.setChapterTitle(helper.getChapterTitle());
                curPageInfoPositionRecord.setOriginalText(sb.toString());
                curPageInfoPositionRecord.setCreateTime(System.currentTimeMillis());
                curPageInfoPositionRecord.setSelectText(sb.toString());

                this.showPopupWindowByAdd(curPageInfoPositionRecord);

            }while (false);
        } while (false);
    }


    /**
     * Popup for a new selection: copy, notes, share and the highlight button, which is made
     * visible here. It is 40dp tall and as wide as the screen, and not focusable, so touches
     * outside it still reach the page and the handles.
     */
    private void showPopupWindowByAdd(PageInfoPositionRecord curPageInfoPositionRecord){
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View toolBarContainer = inflater.inflate(R.layout.popup_book_reading_action, null);
        View btn = toolBarContainer.findViewById(R.id.popup_book_reading_action_copy);
        btn.setOnClickListener(onTextSelectClickListener);

        btn = toolBarContainer.findViewById(R.id.popup_book_reading_action_notes);
        btn.setOnClickListener(onTextSelectClickListener);

        btn = toolBarContainer.findViewById(R.id.popup_book_reading_action_share);
        btn.setOnClickListener(onTextSelectClickListener);

        btn = toolBarContainer.findViewById(R.id.popup_book_reading_action_high);
        btn.setOnClickListener(onTextSelectClickListener);
        btn.setVisibility(View.VISIBLE);

        int h = ScreenUtil.dip2px(this.getContext(), 40);


        closePopupWindow();
        mPopupWindow = new MyPopupWindow(toolBarContainer, SupperApplication.getScreenWidth(), h);

        // Gives the popup a background drawable with no bitmap, so it draws nothing.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));

        mPopupWindow.setOutsideTouchable(false);

        mPopupWindow.setFocusable(false);

        // Places the popup below the end handle's bottom unless the space below is no more than
        // the start handle's top; then it goes h above the start handle. Example: screen 1920, h
        // 120, start top 1500, end bottom 1600: 320 is no more than 1500, so y is 1380. A result
        // outside 0 to screen height minus h falls back to the vertical centre.
        int y1 = -1;
        int[] location = new int[2];
        // 起始范围值
        ivSelStart.getLocationInWindow(location);
        y1 = location[1];

        int[] location2 = new int[2];
        // 结束范围值
        ivSelEnd.getLocationInWindow(location2);
        y1 = location2[1] + ivSelEnd.getHeight();

        // 下方空间不足时显示在选区上方
        if (SCREEN_HEIGHT - y1 <= location[1]) {
            y1 = location[1] - h;
        }
        if (y1 < 0 || y1 > (SCREEN_HEIGHT - h)) {
            y1 = (SCREEN_HEIGHT - h) / 2;
        }

        mPopupWindow.showAtLocation(this, Gravity.TOP, 0, y1);
        mPopupWindow.setRecord(curPageInfoPositionRecord);
    }

    /**
     * Popup for tapping an existing highlight. The delete button is shown and carries the record
     * in its tag. The popup is placed around the union of the highlight's first and last
     * rectangles, so getHighXYPositions must return at least one rectangle for the record's rid.
     */
    private void showPopupWindowByEdit( PageInfoPositionRecord curPageInfoPositionRecord,PageInfo pageInfo) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View toolBarContainer = inflater.inflate(R.layout.popup_book_reading_action, null);
        View btn = toolBarContainer.findViewById(R.id.popup_book_reading_action_copy);
        btn.setOnClickListener(onTextSelectClickListener);

        btn = toolBarContainer.findViewById(R.id.popup_book_reading_action_notes);
        btn.setOnClickListener(onTextSelectClickListener);

        btn = toolBarContainer.findViewById(R.id.popup_book_reading_action_share);
        btn.setOnClickListener(onTextSelectClickListener);


        btn = toolBarContainer.findViewById(R.id.popup_book_reading_action_delete);
        btn.setTag(curPageInfoPositionRecord);
        btn.setOnClickListener(onTextSelectClickListener);
        btn.setVisibility(View.VISIBLE);

        int h = ScreenUtil.dip2px(this.getContext(), 40);


        closePopupWindow();
        mPopupWindow = new MyPopupWindow(toolBarContainer, SupperApplication.getScreenWidth(), h);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));

        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);

        // 通过pageInfo获取位置坐标信息
        List<HighXYPosition> highXYPositions = pageInfo.getHighXYPositions(curPageInfoPositionRecord.getRid());
        float top=highXYPositions.get(0).getStartY();
        float bottom=highXYPositions.get(highXYPositions.size()-1).getEndY();
        if( SCREEN_HEIGHT - bottom<=top){
            top=top - h;
        }else{
            top=bottom;
        }
        if (top < 0 || top > (SCREEN_HEIGHT - h)) {
            top = (SCREEN_HEIGHT - h) / 2;
        }

        mPopupWindow.showAtLocation(this, Gravity.TOP, 0, ( int ) top);
        mPopupWindow.setRecord(curPageInfoPositionRecord);
    }

    /**
     * Popup that shows a note's remarks. Its height is estimated by breaking the text into rows as
     * wide as the screen minus the style's side margins: one font height plus one line height per
     * row, capped at a third of the screen. Example: 3 rows, font height 30 and line height 45
     * give 165 px.
     */
    private void showPopupWindowByNoteTips(PageInfoPositionRecord curPageInfoPositionRecord, PageInfo pageInfo) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View toolBarContainer = inflater.inflate(R.layout.popup_book_note_tips, null);
        TextView textView=(TextView)toolBarContainer.findViewById(R.id.popup_book_note_tips_remarks);
        textView.setText(curPageInfoPositionRecord.getRemarksText());
        textView.setOnClickListener(onTextSelectClickListener);
        textView.setTag(curPageInfoPositionRecord);
        int popupWindowMaxH=SupperApplication.getScreenHeight()/3;
        TextPaint p = textView.getPaint();
        String txt = curPageInfoPositionRecord.getRemarksText();
        int strLen=txt.length();
        ReaderStyle  readerStyle=helper.getReaderStyle();
        int width=SupperApplication.getScreenWidth()-(readerStyle.getMarginRight()+readerStyle.getMarginLeft());
        Paint.FontMetrics fm = ReaderUtil.getFontMetrics(p);

        // 按行累加计算弹窗高度
        float rowHeight = ReaderUtil.getFontHeight(fm);
        float lineHeight = ReaderUtil.getLineHeight(fm, 1.0f);
        for (int start = 0; start != strLen; ) {
            int count = p.breakText(txt, start,
                    strLen, true, width, null);
            // Stops when breakText fits no character, for example with a width too narrow for one
            // glyph; otherwise start would never reach strLen.
            if (count == 0)
                break;
            start += count;
            rowHeight+=lineHeight;
        }
        if(rowHeight>popupWindowMaxH){
            rowHeight=popupWindowMaxH;
        }
        closePopupWindow();
        mPopupWindow = new MyPopupWindow(toolBarContainer, ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(rowHeight));

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();

        List<HighXYPosition> highXYPositions = pageInfo.getHighXYPositions(curPageInfoPositionRecord.getRid());
        // Unlike the edit popup, only the highlight's last rectangle sets the position, so the tip
        // opens next to where the note ends.
        HighXYPosition tmpHighXYPosition=highXYPositions.get(highXYPositions.size()-1);
        float top=tmpHighXYPosition.getStartY();
        float bottom=tmpHighXYPosition.getEndY();
        // 下方空间不足时显示在上方
        if(SCREEN_HEIGHT - bottom<=top){
            top=top - rowHeight;
        }else{
            top=bottom;
        }

        if (top < 0 || top > (SCREEN_HEIGHT - rowHeight)) {
            top = (SCREEN_HEIGHT - rowHeight) / 2;
        }

        mPopupWindow.showAtLocation(this, Gravity.TOP, 0, (int)top);
        mPopupWindow.setRecord(curPageInfoPositionRecord);
    }

    /**
     * A PopupWindow that also holds the record it was shown for, so the click listener can read
     * the selected text and the record after the popup has been built.
     */
    private class MyPopupWindow extends PopupWindow {

        private PageInfoPositionRecord record = null;

        public MyPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        public PageInfoPositionRecord getRecord() {
            return record;
        }

        public void setRecord(PageInfoPositionRecord record) {
            this.record = record;
        }

    }

    /**
     * At most one popup exists at a time: each show method calls closePopupWindow first.
     */
    private MyPopupWindow mPopupWindow = null;

    private OnTextSelectClickListener onTextSelectClickListener = new OnTextSelectClickListener();

    /**
     * Does nothing unless a popup is held. A tap on the remarks text closes the popup and passes
     * the remarks on, and needs onTextSelectedListener to be set. Other buttons read the text from
     * the popup's record and then reset the whole selection. Highlight and notes pass a clone with
     * the matching action type; delete removes the highlight by rid.
     */
    private class OnTextSelectClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if(mPopupWindow!=null) {
                if(v.getId() == R.id.popup_book_note_tips_remarks){
                    PageInfoPositionRecord record=(PageInfoPositionRecord)v.getTag();
                    String remarksStr=record.getRemarksText();
                    closePopupWindow();
                    onTextSelectedListener.onTextSelectedAt(remarksStr,record);
                }else {
                    String selText = mPopupWindow.getRecord().getSelectText();
                    LogUtil.e(TAG, "SelectTextContent=" + selText);
                    if (v.getId() == R.id.popup_book_reading_action_copy) {
                        ClipboardUtil.copy(selText, v.getContext());
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            SimpleReaderView.this.onTextSelectedListener.onTextSelected(selText);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_high) {
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            PageInfoPositionRecord record = mPopupWindow.getRecord().clone();
                            record.setActionType(PageInfoPositionRecord.ACTION_TYPE_HIGH);
                            SimpleReaderView.this.onTextSelectedListener.onTextAnnotated(selText,record);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_notes) {
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            PageInfoPositionRecord record = mPopupWindow.getRecord().clone();
                            record.setActionType(PageInfoPositionRecord.ACTION_TYPE_NOTES);
                            SimpleReaderView.this.onTextSelectedListener.onTextSelectedAt(selText,record);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_share) {
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            SimpleReaderView.this.onTextSelectedListener.onTextShared(selText);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_delete) {
                        // Delete returns early if its tag has no record, which skips
                        // resetSelectView.
                        PageInfoPositionRecord selectedInfo = (PageInfoPositionRecord) v.getTag();
                        if (selectedInfo == null)
                            return;
                        BaseReaderHelper.removeHighlightRecord(selectedInfo.getRid());
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            SimpleReaderView.this.onTextSelectedListener.onPositionSelected(selectedInfo);
                        }
                    }

                    SimpleReaderView.this.resetSelectView();
                }
            }
        }

    }


    /**
     * Dismisses only a popup that is showing, but always sets the field to null, so a later click
     * handler finds no popup and does nothing.
     */
    private void closePopupWindow() {
        do {
            if (mPopupWindow == null) {
                break;
            }
            if (!mPopupWindow.isShowing())
                break;
            mPopupWindow.dismiss();
        } while (false);

        mPopupWindow = null;
    }


    /**
     * Prefers the read record of the page on screen and falls back to the helper's own record. An
     * exception from the page lookup is printed and the fallback is used. With no helper it
     * reports to Testin, shows a toast and returns null.
     */
    public final ReadRecord getCurrentReaderRecord() {
        ReadRecord rd = null;

        do {
            if (helper == null) {
                TestinAgent.uploadException(this.getContext(), "helper not inited", new Exception("helper not inited"));
                ToastUtil.show(this.getContext(), "helper not inited");
                break;
            }
            try {
                PageInfo p = getCurrentPageInfo();
                if (p != null) {
                    rd = p.getReadRecord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (rd == null) {
                ReadRecord rr = helper.getReadRecord();
                if (rr != null) {
                    rd = rr;
                }
            }
        } while (false);

        return rd;
    }

    /**
     * Skips frame 0, which is this method, and writes one entry per caller frame as
     * Class.method()->line, each followed by a newline.
     */
    public static String getMethodInvokeStack() {
        StringBuffer sb = new StringBuffer();

        do {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            if (stackTraceElements == null || stackTraceElements.length <= 1)
                break;
            for (int i = 1; i < stackTraceElements.length; i++) {
                String callerClassName = stackTraceElements[i].getClassName();
                sb.append(callerClassName);
                sb.append("." + stackTraceElements[i].getMethodName() + "()");
                int callerLine = stackTraceElements[i].getLineNumber();
                sb.append("->" + callerLine + "\n");
            }
        } while (false);

        return sb.toString();
    }

    /**
     * 滑动状态
     */
    public static final int STATE_MOVE = 0;
    public static final int STATE_STOP = 1;



    /**
     * STATE_MOVE covers an active drag and the animation afterwards. The handler only moves pages
     * in this state, and onLongClick uses it to refuse selection while a page is in motion.
     */
    private int state=STATE_STOP;

    // 手势监听
    private final float speed_shake = 20.0F;
    /**
     * Pixels moved per timer tick. With a 5 ms period, a 1080 px page needs 72 ticks, about 360 ms
     * at the least.
     */
    public static final int MOVE_SPEED = 15;
    /**
     * Obtained or cleared on ACTION_DOWN, fed on each ACTION_MOVE, and recycled and set to null on
     * ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker mVelocityTracker;
    private int mEvents; // 0表示正常，-1表示处于多点触控
    /**
     * Horizontal velocity in pixels per 500 ms at the last move. Negative means the finger moved
     * left, toward the next page. startMoving sets values below 20 to 0.
     */
    private float speed;
    /**
     * Distance from lastX to the current x for this move, added straight to the dragged page's
     * left offset.
     */
    private float moveLenght;
    /**
     * curX and curY are the latest event point. The release compares them with startX and startY
     * to tell a tap from a drag, and curX picks the tap zone.
     */
    private float curX;
    private float curY;
    // 滑动方向标识
    private SLIDE_ORIENTATION LAST_ORI = SLIDE_ORIENTATION.NEXT;
    /**
     * Codes 1 to 3 are animation steps, one per timer tick; codes 4 and 5 ask for the delayed view
     * rotation.
     */
    private static final int WHAT_LOAD_AUTO = 1;
    private static final int WHAT_LOAD_NEXT = 2;
    private static final int WHAT_LOAD_PRE = 3;
    private static final int WHAT_ADD_NEXT = 4;
    private static final int WHAT_ADD_PRE = 5;

    // 翻页动画的消息处理
    private MyUpdateHandler updateHandler =new MyUpdateHandler();

    private class MyUpdateHandler   extends  Handler{
        @Override
        public void handleMessage( Message msg ){
            // The add codes rotate pages whatever the state. The load codes only do something
            // while state is STATE_MOVE and currPage has a page.
            LogUtil.e(TAG, "msg.what=" + whatMap.get(msg.what) + ",state=" + stateMap.get(state));
            if (msg.what == WHAT_ADD_NEXT) {
                try {
                    addNextPage();
                } catch (Exception e) {
                    exceptionHandler.handleException(e);
                }
                return;
            }
            if (msg.what == WHAT_ADD_PRE) {
                try {
                    addPrePage();
                } catch (Exception e) {
                    exceptionHandler.handleException(e);
                }
                return;
            }
            if (state == STATE_MOVE) {
                PageInfo pageInfo = currPage.getPageInfo();
                if (pageInfo == null)
                    return;
                boolean isFirstPage = pageInfo.isFirstPage();
                boolean isLastPage = pageInfo.isLastPage();
                if (msg.what == WHAT_LOAD_AUTO) {
                    // 显示上一页
                    if (prePageLeft > -mWidth && speed <= 0) {
                        moveLeft(PRE);
                    }
                    // 显示当前页
                    else if (currPageLeft < 0 && speed >= 0) {
                        moveRight(CURR);
                    }
                    // 显示下一页
                    else if (speed < 0 && !isLastPage) {
                        moveLeft(CURR);
                        if (currPageLeft == -mWidth) {
                            // Requested once per turn, because right becomes 0 on the same tick
                            // and the stop check below cancels the timer.
                            sendAddPageEmptyMessage(SLIDE_ORIENTATION.NEXT);
                        }
                    } else if (speed > 0 && !isFirstPage) {
                        moveRight(PRE);
                        if (prePageLeft == 0) {
                            sendAddPageEmptyMessage(SLIDE_ORIENTATION.PRE);
                        }

                    }
                }
                // 加载下一页
                else if (msg.what == WHAT_LOAD_NEXT) {
                    if (!isLastPage) {
                        moveLeft(CURR);
                        if (currPageLeft == -mWidth) {
                            sendAddPageEmptyMessage(SLIDE_ORIENTATION.NEXT);
                        }
                    } else {
                        ToastUtil.show(getContext(), "当前已经是最后一页!");
                    }
                }
                // 加载上一页
                else if (msg.what == WHAT_LOAD_PRE) {
                    if (!isFirstPage) {
                        moveRight(PRE);
                        if (prePageLeft == 0) {
                            sendAddPageEmptyMessage(SLIDE_ORIENTATION.PRE);
                        }
                    } else {
                        ToastUtil.show(getContext(), "当前已经是最第一页!");
                    }
                }
                // right at 0 or mWidth means the moving page is fully gone or fully back. The
                // timer is cancelled, both drag directions are reopened and the state becomes
                // STATE_STOP.
                if (right == 0 || right == mWidth) {
                    releaseMoving();
                    quitMove();
                    state = STATE_STOP;
                }
                // 重叠或滑动方式需要重新布局
                if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT || getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                    // onLayout applies the new offsets.
                    requestLayout();
                }
            }
        }
    }

    // 滑动方向
    public enum SLIDE_ORIENTATION {
        PRE /* 向右滑 */, NEXT /* 向左滑 */
    }

    /**
     * Cancels only the current task. The Timer and its thread stay and are reused by the next
     * startMoving.
     */
    public void quitMove() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Measured size of this view. All page steps, clamps and the end-of-move test use it, not the
     * screen size.
     */
    private int mWidth;
    private int mHeight;

    private MyTimerTask mTimerTask = null;
    /**
     * Runs on the Timer's background thread and only posts its code to the handler, so no view is
     * touched off the handler's thread.
     */
    private static class MyTimerTask extends TimerTask {
        private int what = 0;
        private Handler handler = null;

        public MyTimerTask(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(what);
        }

    }

    /**
     * On the first pass prePage is placed a full width to the left, out of view, with currPage and
     * nextPage at 0. Later passes only refresh mWidth and mHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        if (!inited) {
            prePageLeft = -mWidth;
            currPageLeft = 0;
            nextPageLeft = 0;
            inited = true;
        }
    }

    /**
     * With both flags true, the sign of the next drag's first move picks which page moves.
     */
    private void releaseMoving() {
        isPreMoving = true;
        isCurrMoving = true;
    }

    // 三个页面的左边位置
    private int prePageLeft;
    /**
     * Each offset belongs to a slot, not a view. After a rotation the same numbers apply to
     * whichever ReaderView now fills that slot.
     */
    private int currPageLeft;
    private int nextPageLeft;

    // 移动中页面的右边缘，重叠时从这里开始绘制阴影
    private float right;

    /**
     * Ignores RelativeLayout's placement and puts each page at its stored left offset with its
     * measured size, with d3View filling the view. Until setHelper, the children are not
     * positioned at all.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (helper == null)
            return;
        prePage.layout(prePageLeft, 0, prePageLeft + prePage.getMeasuredWidth(), prePage.getMeasuredHeight());
        currPage.layout(currPageLeft, 0, currPageLeft + currPage.getMeasuredWidth(), currPage.getMeasuredHeight());
        nextPage.layout(nextPageLeft, 0, nextPageLeft + nextPage.getMeasuredWidth(), nextPage.getMeasuredHeight());
        d3View.layout(0, 0, mWidth, mHeight);
        invalidate();
    }


    /**
     * In overlap mode, while a page is part way across, draws a shadow over the page below from
     * the moving page's right edge. It fades from opaque grey to transparent over 36 px (3 × 12),
     * and CLAMP keeps it transparent beyond that.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SimpleReaderView.AnimationType animationType = getCurrentAnimationType();
        if (animationType == SimpleReaderView.AnimationType.OVERLAP_LEFT_RIGHT) {
            if (right != 0 && right != mWidth) {
                final int space = 12;
                RectF rf = new RectF(right, 0, mWidth, mHeight);
                Paint p = new Paint();
                p.setAntiAlias(true);
                LinearGradient linear = new LinearGradient(right, 0, right + 3 * space, 0, 0xffbbbbbb, 0x00bbbbbb,
                        Shader.TileMode.CLAMP);
                p.setShader(linear);
                p.setStyle(Paint.Style.FILL);
                canvas.drawRect(rf, p);
            }
        }
    }

    // 是否允许移动上一页 / 当前页
    private boolean isPreMoving = true;
    /**
     * Together with isPreMoving, locks a gesture to one page: once a drag picks prePage or
     * currPage, the other flag turns false until releaseMoving.
     */
    private boolean isCurrMoving = true;


    // 左移一步
    private void moveLeft(int page) {
        // A step is MOVE_SPEED pixels, or the whole width in NONE mode, so one tick finishes the
        // turn there. For CURR, currPage moves left, clamped at -mWidth; in slide mode nextPage
        // sits at its right edge, and in overlap mode nextPage stays at 0 underneath. Example:
        // mWidth 1080 and currPageLeft -1070 step to -1085, which clamps to -1080, giving right 0.
        SimpleReaderView.AnimationType     animationType = getCurrentAnimationType();
        int com = MOVE_SPEED;
        if (animationType == SimpleReaderView.AnimationType.NONE) {
            com = mWidth;
        }
        switch (page) {
            case CURR: {
                currPageLeft -= com;
                if (currPageLeft < -mWidth) {
                    currPageLeft = -mWidth;
                }
                right = currPageLeft + mWidth;
                if (animationType == AnimationType.OVERLAP_LEFT_RIGHT) {
                    nextPageLeft = 0;
                } else if (animationType == AnimationType.SLIDE_LEFT_RIGHT) {
                    nextPageLeft = (int) right;
                    if (nextPageLeft < 0) {
                        nextPageLeft = 0;
                    } else if (nextPageLeft > mWidth) {
                        nextPageLeft = mWidth;
                    }
                } else if (animationType == AnimationType.NONE) {
                    nextPageLeft = 0;
                }
            }
            break;
            // Moving prePage left hides it again. In slide mode currPage follows its right edge,
            // clamped between 0 and mWidth.
            case PRE: {
                prePageLeft -= com;
                if (prePageLeft < -mWidth) {
                    prePageLeft = -mWidth;
                }
                right = prePageLeft + mWidth;

                if (animationType == AnimationType.OVERLAP_LEFT_RIGHT) {
                    currPageLeft = 0;
                } else if (animationType == AnimationType.SLIDE_LEFT_RIGHT) {
                    currPageLeft = (int) right;
                    if (currPageLeft < 0) {
                        currPageLeft = 0;
                    } else if (currPageLeft > mWidth) {
                        currPageLeft = mWidth;
                    }
                } else if (animationType == AnimationType.NONE) {
                    currPageLeft = 0;
                }
            }
            break;
        }
    }

    // 右滑
    private void moveRight(int page) {
        // Mirror of moveLeft, clamped at 0. Moving CURR right brings the current page back; moving
        // PRE right brings the previous page in over currPage, which in slide mode is pushed to
        // prePage's right edge.
        SimpleReaderView.AnimationType     animationType = getCurrentAnimationType();
        int com = MOVE_SPEED;
        if (animationType == SimpleReaderView.AnimationType.NONE) {
            com = mWidth;
        }
        switch (page) {
            case CURR: {
                currPageLeft += com;
                if (currPageLeft > 0) {
                    currPageLeft = 0;
                }
                right = currPageLeft + mWidth;
                if (animationType == AnimationType.OVERLAP_LEFT_RIGHT) {
                    nextPageLeft = 0;
                } else if (animationType == AnimationType.SLIDE_LEFT_RIGHT) {
                    nextPageLeft = (int) right;
                    if (nextPageLeft < 0) {
                        nextPageLeft = 0;
                    } else if (nextPageLeft > mWidth) {
                        nextPageLeft = mWidth;
                    }
                } else if (animationType == AnimationType.NONE) {
                    nextPageLeft = 0;
                }
            }
            break;
            case PRE: {
                prePageLeft += com;
                if (prePageLeft > 0) {
                    prePageLeft = 0;
                }
                right = prePageLeft + mWidth;

                if (animationType == AnimationType.OVERLAP_LEFT_RIGHT) {
                    currPageLeft = 0;
                } else if (animationType == AnimationType.SLIDE_LEFT_RIGHT) {
                    currPageLeft = (int) right;
                    if (currPageLeft < 0) {
                        currPageLeft = 0;
                    } else if (currPageLeft > mWidth) {
                        currPageLeft = mWidth;
                    }
                } else if (animationType == AnimationType.NONE) {
                    currPageLeft = 0;
                }
            }
            break;
        }
    }

    public enum AnimationType {
        NONE,
        SLIDE_LEFT_RIGHT,
        OVERLAP_LEFT_RIGHT,
        D3
    }

    // 页面索引
    public enum PageIndex {
        PREVIOUS, CURRENT, NEXT, NONE
    }


    /**
     * Needs a helper with a style, then defers to getCurrentAnimationType, so only flip type 2
     * counts as 3D.
     */
    private boolean is3D(){
        return helper!=null&&helper.getReaderStyle()!=null&&getCurrentAnimationType()==AnimationType.D3;
    }

    /**
     * Routes touches in order: no helper, active selection, 3D, multi-touch, then ACTION_DOWN,
     * ACTION_MOVE and ACTION_UP or ACTION_CANCEL for flat page turning. Most paths also pass the
     * event to the inherited handling through superInvoke, which keeps long-press detection
     * working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isDo = false;
        do {
            if (helper == null) {
                ToastUtil.show(this.getContext(), "SimpleReaderView.onTouchEvent(),helper is null");
                // With no helper, no page can be found, so each event shows a toast and gets only
                // the inherited handling.
                isDo=superInvoke(event);
                break;
            }
            int action= event.getActionMasked();
            // While a selection exists, page touches never move pages. A DOWN clears the
            // selection, and the event returns false with no inherited handling.
            if(isTextSelecting&&tmpSelectPosition!=null){
                if(action==MotionEvent.ACTION_DOWN){
                    this.resetSelectView();
                }
                break;
            }

            // Set before the 3D branch, so taps in both modes are measured against the latest
            // point.
            curX = event.getX();
            curY = event.getY();

            if(is3D()){
                if(action==MotionEvent.ACTION_DOWN){
                    this.isTextSelecting=false;
                    startX = event.getX();
                    startY = event.getY();
                }else if(action==MotionEvent.ACTION_UP||action== MotionEvent.ACTION_CANCEL){
                    // A release within 20 px of the DOWN point on both axes is a tap. If it opened
                    // a highlight popup, the CurlView never sees this release; otherwise the
                    // CurlView gets every event.
                    if (Math.abs(curX - startX) < speed_shake&& Math.abs(curY - startY) < speed_shake){
                        if(processOnActionUp()){
                            isDo=true;
                            break;
                        }
                    }
                }
                d3View.onTouch(d3View,event);
                isDo=superInvoke(event);
                break;
            }

            // Setting mEvents to -1 blocks both drag branches. The next move falls into the final
            // else, which sets it back to 0, so one move event is skipped after a second finger
            // goes down or up.
            if(action == MotionEvent.ACTION_POINTER_DOWN||action == MotionEvent.ACTION_POINTER_UP){
                this.mEvents=-1;
                isDo=superInvoke(event);
                break;
            }



            if(action== MotionEvent.ACTION_DOWN){
                this.isTextSelecting=false;
                startX = event.getX();
                startY = event.getY();
                lastX = event.getX();
                try {
                    if (mVelocityTracker == null) {
                        // 获取VelocityTracker类实例
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        mVelocityTracker.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mVelocityTracker.addMovement(event);
                mEvents = 0;
                isDo=superInvoke(event);
                break;
            }

            if(action==MotionEvent.ACTION_MOVE){
                quitMove();
                Log.d("index", "mEvents = " + mEvents + ", isPreMoving = " + isPreMoving + ", isCurrMoving = " + isCurrMoving);
                // computeCurrentVelocity(500) gives pixels per 500 ms, so a finger moving 1000 px
                // per second gives 500.
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(500);
                speed = mVelocityTracker.getXVelocity();
                moveLenght = event.getX() - lastX;
                PageInfo pageInfo = this.getCurrentPageInfo();
                if(pageInfo==null){
                    isDo=superInvoke(event);
                    break;
                }
                boolean isFirstCharp = pageInfo.isFirstPage();
                boolean isLastCharp = pageInfo.isLastPage();
                // 向右拖动，移动上一页
                if ((moveLenght > 0 || !isCurrMoving) && isPreMoving && mEvents == 0) {
                    isPreMoving = true;
                    isCurrMoving = false;
                    // At the first page a right drag moves nothing and both directions are
                    // reopened.
                    if (isFirstCharp) {
                        state = STATE_MOVE;
                        this.releaseMoving();
                    } else {
                        // The delta is added and clamped to -mWidth through 0. Dragging prePage
                        // fully back out reopens both directions.
                        prePageLeft += (int) moveLenght;
                        if (prePageLeft > 0) {
                            prePageLeft = 0;
                        } else if (prePageLeft < -mWidth) {
                            prePageLeft = -mWidth;
                            this.releaseMoving();
                        }
                        right = prePageLeft + mWidth;
                        state = STATE_MOVE;
                        if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {
                            currPageLeft = 0;
                        } else if (getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                            // 右边偏移坐标
                            currPageLeft = (int) right;
                            // 修改偏移
                            if (currPageLeft < 0) {
                                currPageLeft = 0;
                            } else if (currPageLeft > mWidth) {
                                currPageLeft = mWidth;
                            }
                        }
                    }
                } else if ((moveLenght < 0 || !isPreMoving) && isCurrMoving && mEvents == 0) {
                    // 向左拖动，移动当前页
                    isPreMoving = false;
                    isCurrMoving = true;
                    // At the last page a left drag moves nothing and both directions are reopened.
                    if (isLastCharp) {
                        state = STATE_STOP;
                        this.releaseMoving();
                    } else {
                        // The delta is added and clamped to -mWidth through 0. Dragging currPage
                        // back to 0 reopens both directions.
                        currPageLeft += (int) moveLenght;
                        if (currPageLeft < -mWidth) {
                            currPageLeft = -mWidth;
                        } else if (currPageLeft > 0) {
                            currPageLeft = 0;
                            this.releaseMoving();
                        }
                        right = currPageLeft + mWidth;
                        state = STATE_MOVE;

                        if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {
                            nextPageLeft = 0;
                        } else if (getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                            // 右边坐标
                            nextPageLeft = (int) right;
                            // 修改偏移
                            if (nextPageLeft < 0) {
                                nextPageLeft = 0;
                            } else if (nextPageLeft > mWidth) {
                                nextPageLeft = mWidth;
                            }
                        }
                    }
                } else {
                    mEvents = 0;
                }
                lastX = event.getX();
                // Every handled move leaves state at STATE_MOVE. During a drag, onLongClick then
                // allows selection only while right is at 0 or mWidth.
                state = STATE_MOVE;
                // 如果是 动画效果是重叠 / 滑动 ，需要重新 layout
                if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT || getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                    requestLayout();
                }
                isDo=superInvoke(event);
                break;
            }

            // The tracker is released here; speed keeps the value from the last move, and
            // startMoving reads it.
            if(action== MotionEvent.ACTION_UP||action== MotionEvent.ACTION_CANCEL){
                try {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.clear();
                        mVelocityTracker.recycle();
                    }
                    mVelocityTracker = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A release after a long press has started a selection is consumed and does not
                // turn or settle the page.
                if(isTextSelecting){
                    isDo=true;
                    break;
                }
                // 触发点击或者松手后的左右滑动
                if (Math.abs(curX - startX) < speed_shake && Math.abs(curY - startY) < speed_shake) {
                 // A tap opens an existing highlight or note, or turns the page by tap zone.
                 // processOnActionUp returns true only in the first case. Anything longer than a
                 // tap lets the page settle by its velocity.
                 if(processOnActionUp()){
                     isDo=true;
                     break;
                 }
                } else {
                    // After a drag the page settles. WHAT_LOAD_AUTO does not change state, so the
                    // steps only run because the drag set STATE_MOVE.
                    startMoving(WHAT_LOAD_AUTO);
                }
            }

            // Reached by releases that turned or settled a page and by actions with no branch
            // above.
            isDo=superInvoke(event);



        } while (false);

        return isDo;
    }



    /**
     * Returns true only when a tap hit a highlight or note and its popup opened. Otherwise, in the
     * flat modes, it uses the screen thirds: the middle calls onCenterClick and stops, the right
     * starts a next-page turn and the left a previous-page turn. In 3D it returns false after the
     * highlight check. Example: with SCREEN_WIDTH 1080 the middle band is 356.4 to 712.8.
     */
    private boolean processOnActionUp(){
        boolean isDo=true;
        // 点中已有的划线或笔记时弹出对应菜单
        do {
            PageInfo currPageInfo = this.getCurrentPageInfo();
            if(currPageInfo==null){
                break;
            }
            HighXYPosition tmpHighXYPosition=currPageInfo.getHighXYPosition(startX,startY);
            if(tmpHighXYPosition!=null){
                PageInfoPositionRecord ppr=tmpHighXYPosition.getPpr();
                if(ppr!=null){
                    if(tmpHighXYPosition.isNoteTag()){
                        this.showPopupWindowByNoteTips(ppr,currPageInfo);
                    }else {
                        this.showPopupWindowByEdit(ppr, currPageInfo);
                    }
                    // Stops any page motion so the popup opens over a page at rest.
                    state=STATE_STOP;
                    return isDo;
                }
            }
        }while (false);

        AnimationType animationType = getCurrentAnimationType();
        // 自定义：滑动，重叠，无
        if (animationType == AnimationType.SLIDE_LEFT_RIGHT || animationType == AnimationType.OVERLAP_LEFT_RIGHT || animationType == AnimationType.NONE) {
            // 呼出/收起工具栏
            if (curX >= SCREEN_WIDTH * 0.33 && curX <= SCREEN_WIDTH * 0.66) {
                if (userActionListener != null) {
                    userActionListener.onCenterClick();
                }
                // 停止移动
                state = STATE_STOP;
            }
            // 在右边
            else if (curX >= SCREEN_WIDTH * 0.66) {
                startMoving(WHAT_LOAD_NEXT);
            }
            // 在左边
            else if (curX <= SCREEN_WIDTH * 0.33) {
                startMoving(WHAT_LOAD_PRE);
            }
        }

        return  false;
    }


    /**
     * 启动翻页定时任务
     *
     * @param what
     */
    private void startMoving(int what) {
        // A release slower than 20 counts as speed 0. In the WHAT_LOAD_AUTO branches that always
        // returns the dragged page to rest instead of finishing the turn.
        if (Math.abs(speed) < speed_shake) {
            // 松手过快，滑动速度为 0
            speed = 0;
        }
        quitMove();
        // Taps never set STATE_MOVE themselves, so the explicit next and previous turns set it
        // here. WHAT_LOAD_AUTO keeps the state left by the drag.
        if (what != WHAT_LOAD_AUTO) {
            if (what == WHAT_LOAD_PRE || what == WHAT_LOAD_NEXT) {
                state = STATE_MOVE;
            }
        }
        mTimerTask = new MyTimerTask(updateHandler, what);
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Runs at once and then every 5 ms. Each run posts one message, and each message moves the
        // page one step.
        mTimer.schedule(mTimerTask, 0, 5);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer thread when the view leaves the window; startMoving makes a new Timer if
        // the view is used again.
        releaseTimer();
        super.onDetachedFromWindow();
    }

    /** Stops the page animation and its timer thread; startMoving makes a new timer if needed. */
    private void releaseTimer() {
        quitMove();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Rotation runs 100 ms after the page reaches its edge, on the same handler as the animation
     * steps, and the handler's catch passes any failure to exceptionHandler.
     */
    private final void sendAddPageEmptyMessage(SLIDE_ORIENTATION ori) {
        int what = 0;
        if (ori == SLIDE_ORIENTATION.NEXT) {
            what = WHAT_ADD_NEXT;
        } else if (ori == SLIDE_ORIENTATION.PRE) {
            what = WHAT_ADD_PRE;
        } else {
            return;
        }
        updateHandler.sendEmptyMessageDelayed(what, 100);
    }

    /**
     * 翻到下一页
     */
    private PageInfo addNextPage() throws Exception {
        // Rotates forward: prePage goes back in at the bottom, is filled with helper.getNextPage
        // and becomes nextPage, while currPage becomes prePage and nextPage becomes currPage. It
        // returns the page now waiting ahead. onNextPage is called even when loading fails, and on
        // failure the exception is thrown on.
        PageInfo pageInfo = null;
        do {
            if(helper==null){
                break;
            }
            // currPage must hold a page here; at the last page nothing is rotated and the listener
            // is not called.
            if (currPage.getPageInfo().isLastPage()) {
                ToastUtil.show(this.getContext(), "当前已经是最后一页。");
                break;
            }
            // 将 prePage 移到最底层，用作新的下一页
            removeView(this.prePage);

            // Index 0 puts the reused view at the bottom, under the other pages, where the new
            // next page must lie in overlap mode.
            addView(this.prePage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));


            try {
                if (LAST_ORI == SLIDE_ORIENTATION.PRE) {
                    PageInfoPositionRecord ppr = this.nextPage.getPageInfo().getPositionRecord();
                    helper.applyPositionRecord(ppr);
                }
                pageInfo = helper.getNextPage();
                this.prePage.setPageInfo(pageInfo);
                // 切换滑动方向
                LAST_ORI = SLIDE_ORIENTATION.NEXT;
                ReaderView tmp = this.prePage;
                this.prePage=this.currPage;
                this.currPage=this.nextPage;
                this.nextPage=tmp;
                currPageLeft = 0;
                this.updateSelViewView();
            } catch (Exception e) {
                // 无法自动下载时，若当前页是本章末页仍然切换页面
                if (e instanceof NotCanAutoDownloadException && currPage.getPageInfo().isLastPageOfChapter()) {
                    ReaderView tmp = this.prePage;
                    this.prePage=this.currPage;
                    this.currPage=this.nextPage;
                    this.nextPage=tmp;
                    currPageLeft = 0;
                    this.updateSelViewView();
                }
                // Thrown again after the optional rotation, so the caller's exceptionHandler still
                // sees the download failure.
                throw e;
            } finally {
                // In slide mode the slots go back to -mWidth, 0 and mWidth. Overlap mode keeps the
                // offsets, with currPageLeft already set to 0.
                if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {
                } else if (getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                    prePageLeft = -mWidth;
                    currPageLeft = 0;
                    nextPageLeft = mWidth;
                }
                if(userActionListener!=null){
                    userActionListener.onNextPage();
                }
            }
        } while (false);

        return pageInfo;
    }

    /**
     * Gives selView the helper's current paint and the page now on screen, so highlights follow
     * each turn. It is skipped when there is no selection view, helper or page.
     */
    private void updateSelViewView(){
        do{
            if(this.selView==null||helper==null){
                break;
            }
            PageInfo pageInfo=this.getCurrentPageInfo();
            if(pageInfo==null){
                break;
            }

            CurlView.logPageInfoText(TAG,pageInfo);

            selView.setTextPaint(helper.getPaint());
            selView.setPageInfo(pageInfo);
        }while (false);
    }


    /**
     * 找下一章
     */
    public void loadNextChapterInfo() {
        // A chapter change error is ignored, and the three pages are then rebuilt from wherever
        // the helper now is.
        do {
            if (helper.isLoading()) {
                ToastUtil.show(getContext(), "当前已是最后一章");
                break;
            }
            try {
                helper.gotoNextChapter(false);
            } catch (Exception e) {
            }
            this.loadCurPageInfoByFirst();
        } while (false);
    }

    /**
     * 找上一章
     */
    public void loadPreChapterInfo() {
        // Same as loadNextChapterInfo, but checks isChapterLocked and goes to the previous
        // chapter.
        do {
            if (helper.isChapterLocked()) {
                ToastUtil.show(getContext(), "当前已是第一章");
                break;
            }
            try {
                helper.gotoPreviousChapter(false);
            } catch (Exception e) {
            }
            this.loadCurPageInfoByFirst();
        } while (false);
    }

    /**
     * Moves one page forward with no animation. Because LAST_ORI is set to NEXT first, addNextPage
     * does not reapply nextPage's record. In 3D the CurlView gets the helper, selView and
     * direction again before it loads. Returns null after passing any failure to exceptionHandler.
     */
    public PageInfo loadNextPageInfoByTTSHelper(boolean isTTSOperator) {
        PageInfo pageInfo = null;
        try {
            if(is3D()){
                d3View.setmBaseReaderHelper(helper,selView);
                d3View.setLAST_ORI(SLIDE_ORIENTATION.NEXT);
                pageInfo = d3View.loadNextPageInfo();
            }else{
                LAST_ORI = SLIDE_ORIENTATION.NEXT;
                pageInfo = addNextPage();
            }
        } catch (Exception e) {
            this.exceptionHandler.handleException(e);
        }
        return pageInfo;
    }


    /**
     * Moves one page back with no animation, through the CurlView in 3D or addPrePage otherwise;
     * failures go to exceptionHandler.
     */
    public void loadPrePageInfo() {
        try {
            if(is3D()){
                d3View.loadPrePageInfo();
            }else{
                addPrePage();
            }
        } catch (Exception e) {
            this.exceptionHandler.handleException(e);
        }
    }

    /**
     * 加载当前PageInfo
     */
    public void loadCurPageInfo(boolean isFirst) {
        // With isFirst, the helper is set to currPage's position record and all three pages are
        // rebuilt. Without it, only currPage is replaced, with the helper's page at the current
        // read record, and the neighbours are left as they are.
        do {
            if (helper == null)
                break;
            try {
                if(is3D()){
                    d3View.loadCurPageInfo();
                }else {
                    if (isFirst) {
                        PageInfo curPageInfo = this.currPage.getPageInfo();
                        do {
                            if (curPageInfo == null) {
                                break;
                            }
                            helper.applyPositionRecord(curPageInfo.getPositionRecord());
                        } while (false);
                        this.loadCurPageInfoByFirst();
                    } else {
                        ReadRecord rd = this.getCurrentReaderRecord();
                        do {
                            if (rd == null)
                                break;
                            PageInfo pageInfo  = helper.getPageInfoAt(rd, true);
                            currPage.setPageInfo(pageInfo);
                            this.updateSelViewView();
                        } while (false);
                    }
                }
            } catch (Exception e) {
                this.exceptionHandler.handleException(e);
            }
        } while (false);
    }


    /**
     * When isCurPage is set, the helper is first placed at the current page, which must not be
     * null. isChanged is computed before setStyle, so it compares old and new. Since setStyle runs
     * first, is3D() inside loadCurPageInfoByFirst already sees the new flip type, so flip type 2
     * reloads through the CurlView after the three pages' bitmaps are recycled.
     */
    public void updateReaderStyle(ReaderStyle style, boolean isCurPage) {
        if (style != null) {
            if (isCurPage) {
                PageInfo pageInfo = this.getCurrentPageInfo();

                helper.applyPositionRecord(pageInfo.getPositionRecord());
            }
            boolean isChanged = helper.getReaderStyle().isChanged(style);
            helper.setStyle(style);
            if (isChanged) {
                int currStype = style.getFlipType();
                if (currStype == 2) {
                    if (isCurPage) {
                        try {
                            recyclePageInfo(currPage.getPageInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            recyclePageInfo(prePage.getPageInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            recyclePageInfo(nextPage.getPageInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.loadCurPageInfoByFirst();
                    }
                }else{
                    if (isCurPage) {
                        this.loadCurPageInfoByFirst();
                        d3View.recycleBitmaps();
                        requestLayout();
                    }
                }
                this.changeViewVisibility(currStype);
            }
        }
    }

    /**
     * Flip type 2 is the only value that shows the CurlView and hides the three page views; any
     * other value does the reverse.
     */
    private void changeViewVisibility(int type){
        // 3D 翻页时只显示 d3View
        if(type == 2){
            d3View.setVisibility(View.VISIBLE);
            currPage.setVisibility(View.GONE);
            prePage.setVisibility(View.GONE);
            nextPage.setVisibility(View.GONE);
        }else{
            d3View.setVisibility(View.GONE);
            currPage.setVisibility(View.VISIBLE);
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the three pages around the helper's current page: first the current page, then the
     * previous page from a clone of its record, then the next page from its record. A failure on
     * one side leaves that view's old content. In 3D the CurlView does the work.
     */
    public void loadCurPageInfoByFirst() {

        try {
            PageInfo pageInfo;
            try {
                if(is3D()){
                    d3View.loadCurPageInfoByFirst();
                    return;
                }
                pageInfo = helper.getCurrentPage();
                currPage.setPageInfo(pageInfo);
                this.updateSelViewView();
            } catch (Exception e) {
                this.exceptionHandler.handleException(e);
                return;
            }

            do {
                try {
                    PageInfoPositionRecord tmpPositionRecord = pageInfo.getPositionRecord().clone();
                    helper.applyPositionRecord(tmpPositionRecord);
                    PageInfo prePageInfo = helper.getPrevPage();
                    if (prePageInfo != null) {
                        prePage.setPageInfo(prePageInfo);
                    }
                } catch (Exception e) {
                    break;
                }
            } while (false);

            do {
                try {
                    PageInfoPositionRecord tmpPositionRecord = pageInfo.getPositionRecord();
                    helper.applyPositionRecord(tmpPositionRecord);
                    PageInfo nextPageInfo = helper.getNextPage();
                    if (nextPageInfo != null) {
                        nextPage.setPageInfo(nextPageInfo);
                    }
                } catch (Exception e) {
                    break;
                }
            } while (false);

        } finally {
            // The helper last moved forward, so LAST_ORI becomes NEXT. onPageLoaded fires even
            // after an early return or an error.
            LAST_ORI = SLIDE_ORIENTATION.NEXT;
            if(userActionListener!=null){
                this.userActionListener.onPageLoaded();
            }
        }

    }


    /**
     * 获取当前页信息
     *
     * @return
     */
    public PageInfo getCurPageInfo() {
        // Public access to the same lookup, so callers get the CurlView's page in 3D and the first
        // loaded flat page otherwise.
        return this.getCurrentPageInfo();
    }

    /**
     * Frees a page's bitmap and ignores a null page or a missing bitmap.
     */
    private void recyclePageInfo(final PageInfo pageInfo) {
        if (pageInfo == null || pageInfo.getBitmap() == null)
            return;
        pageInfo.getBitmap().recycle();
    }

    /**
     * Mirror of addNextPage: nextPage becomes the new prePage, filled with helper.getPrevPage,
     * while currPage moves to next and prePage to current. At the first page it does nothing. A
     * failure here propagates with no rotation, but onPrePage still runs.
     */
    private void addPrePage() throws Exception {
        do {
            if (currPage.getPageInfo().isFirstPage()) {
                ToastUtil.show(this.getContext(), "当前已经是第一页。");
                break;
            }
            removeView(this.nextPage);
            // Index -1 appends the view at the top of the stack, above d3View. After the rotation
            // this view is the new prePage, so prePage still draws above currPage, and currPage
            // above nextPage. d3View's place in between only matters in 3D mode, where
            // changeViewVisibility hides the three page views.
            addView(this.nextPage, -1, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

            PageInfo pageInfo = null;
            try {
                // After forward turns, the helper is first set to prePage's record so getPrevPage
                // starts from the page before the current one.
                if (LAST_ORI == SLIDE_ORIENTATION.NEXT) {
                    PageInfoPositionRecord ppr = this.prePage.getPageInfo().getPositionRecord();
                    helper.applyPositionRecord(ppr);
                }
                // 切换滑动方向
                LAST_ORI = SLIDE_ORIENTATION.PRE;

                pageInfo = helper.getPrevPage();

                this.nextPage.setPageInfo(pageInfo);

                ReaderView tmp = this.nextPage;
                this.nextPage=this.currPage;
                this.currPage=this.prePage;
                this.prePage=tmp;
                // The new previous page starts fully out of view to the left, ready to be dragged
                // in.
                this.prePageLeft = -mWidth;
                this.updateSelViewView();
            } finally {
                if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {
                } else if (getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                    // In slide mode the current page goes back to 0 and the next page to the right
                    // edge.
                    currPageLeft = 0;
                    nextPageLeft = mWidth;
                }
                if(userActionListener!=null){
                    userActionListener.onPrePage();
                }
            }
        } while (false);
    }

}
