/*
 * Edits the remark attached to a saved text position. It shows the position's original text and
 * pre-fills any existing remark. When the single action-bar item is tapped, it saves the record
 * through the DAO as a note and returns it to the caller. Once the remark box has been measured,
 * its height is stretched to fill the screen below it. The record arrives as serialized data
 * through newIntent, and the same instance is changed and saved.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class BookNoteAddActivity extends SupperActivity {

    @InjectView(R.id.act_book_note_add_original_text)
    TextView originalTextView;

    @InjectView(R.id.act_book_note_add_remarks_text)
    EditText remarksEdit;

    @Inject
    PageInfoPositionRecordDao noteDao;

    /**
     * Assigned in onCreate from the intent data. saveNote changes and saves this same object and
     * also returns it as the result.
     */
    PageInfoPositionRecord positionRecord = null;

    public static Intent newIntent(Context context, PageInfoPositionRecord pageInfoPositionRecord) {
        Intent intent = new Intent(context, BookNoteAddActivity.class);
        putSerializableData(intent, pageInfoPositionRecord);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_note_add;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        // Index 0 matches the only item added in onActionBarCreate. Adding items ahead of it would
        // change which view triggers the save.
        if (view == this.getActionBarMenu().getChildItemView(0)) {
            saveNote(view);
        }
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("笔记");
        List<ActionBarMenu.ItemView> itemViews = new ArrayList<>();
        TextView textView = new TextView(BookNoteAddActivity.this);
        textView.setText("完成");
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Horizontal padding is 10dp and vertical padding is half of that.
        int textPadding = ScreenUtil.dip2px(this, 10f);
        textView.setPadding(textPadding, textPadding / 2, textPadding, textPadding / 2);
        textView.setBackgroundResource(R.drawable.sl_back_bg);
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(textView);
        // Made clickable so that taps on it reach onActionBarClick.
        itemView.setClickable(true);
        itemViews.add(itemView);
        actionBarMenu.setItems(itemViews);
        return actionBarMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        positionRecord = (PageInfoPositionRecord) getSerializableData();
        originalTextView.setText(positionRecord.getOriginalText());
        String remarks = positionRecord.getRemarksText();
        // A remark that is empty or only whitespace is not pre-filled, so the box starts empty.
        if (remarks != null && remarks.trim().length() > 0) {
            remarksEdit.setText(remarks);
        }
        // Runs after the box has a measured size, so getLocationOnScreen returns its real
        // position.
        calcViewSize(remarksEdit, new OnViewSizeConfirmed() {
            @Override
            public void onViewSizeConfirmed(View view, int width, int height) {
                int[] xy = new int[2];
                remarksEdit.getLocationOnScreen(xy);
                int startY = xy[1];
                // A top partly above the screen is treated as 0, so the new height never goes
                // beyond the screen height minus the margin.
                if (startY < 0) startY = 0;
                int dp40 = ScreenUtil.dip2px(view.getContext(), 40);
                // Example: a 1920px screen, with the box top at 300 and 40dp equal to 120px, gives
                // 1920 - 300 - 120 = 1500px.
                int newHeight = SupperApplication.getScreenHeight() - startY - dp40;
                ViewGroup.LayoutParams s = remarksEdit.getLayoutParams();
                if (s == null) {
                    // -1 is a match-parent width, used when the view has no layout params yet.
                    s = new ViewGroup.LayoutParams(-1, newHeight);
                } else {
                    s.height = newHeight;
                }
                remarksEdit.setLayoutParams(s);
            }
        });
    }


    private void saveNote(View view){
        String remarks=remarksEdit.getText().toString();
        // A remark that is only whitespace is rejected with a toast. The record is then neither
        // changed nor saved, and the screen stays open.
        if(remarks.trim().length()==0){
            ToastUtil.show(this,"请输入备注!");
            return;
        }
        // The time stamp and the note action type are set before saving. The text is stored
        // untrimmed, as typed.
        positionRecord.setCreateTime(System.currentTimeMillis());
        positionRecord.setRemarksText(remarks);
        positionRecord.setActionType(PageInfoPositionRecord.ACTION_TYPE_NOTES);
        noteDao.saveRecord(positionRecord);
        Intent intent=new Intent();
        // The caller gets the updated record under "data" together with RESULT_OK.
        intent.putExtra("data",positionRecord);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

}
