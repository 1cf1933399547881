/*
 * Draws translucent blue rectangles over the selected text of a page. reDraw stores a position
 * record and invalidates the view. onDraw then walks the page's showables from the record's start
 * index to its end index. It measures text prefixes with the supplied text paint to get each
 * rectangle's left and right edges, offset by the page's left margin. Each showable's line spacing
 * gives the top edge, and the page's line height is added for the bottom. pageInfo must be set
 * before a non-null record is drawn, because it is read before the try block.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.pelverix.core.PageInfo;
import com.pelverix.core.old.YLShowable;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;

public class SelectionView extends View {
    private static final String TAG = SelectionView.class.getSimpleName();
    private PageInfo pageInfo;
    private Paint textPaint;
    /**
     * A null record means no selection, and onDraw draws nothing.
     */
    PageInfoPositionRecord tmpRecord = null;

    public SelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tmpRecord != null) {
            int startShowableIndex = tmpRecord.getStartShowableIndex();
            int endShowableIndex = tmpRecord.getEndShowableIndex();
            ArrayList<YLShowable> showables = pageInfo.getShowables();

            RectF rectf = null;


            try {

                for (int i = startShowableIndex; i <= endShowableIndex; i++) {
                    YLShowable showable = showables.get(i);
                    String s = showable.getText();
                    // The line spacing value is used directly as this line's top coordinate, so
                    // the rectangle is one page line height tall.
                    float top = showable.getLineSpacing();
                    float bottom = top + pageInfo.getLineHeight();

                    float left = 0;
                    float right = 0;

                    // Single-line selection: both edges are prefix widths of the same text. For
                    // example, start offset 2 and end offset 5 give left = width of the first 2
                    // characters + margin and right = width of the first 5 characters + margin.
                    if (startShowableIndex == endShowableIndex) {
                        String lf = s.substring(0, tmpRecord.getStartIndexOfShowable());
                        String rf = s.substring(0, tmpRecord.getEndIndexOfShowable());
                        left = textPaint.measureText(lf) + pageInfo.getMarginLeft();
                        right = textPaint.measureText(rf) + pageInfo.getMarginLeft();
                    } else {
                        if (startShowableIndex >= endShowableIndex)
                            return;
                        else if (i == startShowableIndex) {

                            // First line of a multi-line selection: the highlight runs from the
                            // start offset to the end of the line's text.
                            String lf = s.substring(0, tmpRecord.getStartIndexOfShowable());

                            left = textPaint.measureText(lf) + pageInfo.getMarginLeft();
                            right = textPaint.measureText(s) + pageInfo.getMarginLeft();

                        } else if (i == endShowableIndex) {
                            // Last line: the highlight runs from the left margin to the end
                            // offset.
                            String rf = s.substring(0, tmpRecord.getEndIndexOfShowable());

                            right = textPaint.measureText(rf) + pageInfo.getMarginLeft();
                            left = pageInfo.getMarginLeft();

                        } else if (i < endShowableIndex) {

                            // Lines between the first and the last are highlighted across their
                            // full measured text width.
                            left = pageInfo.getMarginLeft();
                            right = textPaint.measureText(s) + pageInfo.getMarginLeft();
                        }

                    }


                    rectf = new RectF(
                            left,
                            top,
                            right,
                            bottom);
                    // Alpha 100 out of 255 keeps the blue fill see-through, so the text beneath
                    // stays readable.
                    Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    selectPaint.setAntiAlias(true);
                    selectPaint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                    selectPaint.setTextAlign(Paint.Align.LEFT);
                    selectPaint.setARGB(100, 0, 0, 255);
                    canvas.drawRect(rectf, selectPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "绘制选中的文字的时候出错！");
            }
        }
    }

    /**
     * 重新绘制
     *
     * @param record 选中文字的位置记录
     */
    public void reDraw(PageInfoPositionRecord record) {
        // Passing null clears the highlight on the next draw.
        this.tmpRecord = record;
        this.invalidate();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }
}
