/*
 * Lists the saved position records for the book passed in the "data" argument and lets the user
 * return one of them to the calling activity or delete it. Records are loaded off the UI thread by
 * a task keyed on the book ID; the result fills the adapter and also replaces the reader helper's
 * highlight records. A tap returns the record at once, while a long press stores the row in
 * selectedPosition and opens a popup whose two actions read that same index. The loading flag is
 * shared so that only one load runs at a time and deletes wait for it.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.PageInfoPositionRecordAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.PageInfoPositionRecordLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

public class FragmentNote extends SuperFragment implements View.OnClickListener,
                                                           AdapterView.OnItemClickListener,
		                                                   AdapterView.OnItemLongClickListener
{

	@InjectView(R.id.act_book_dir_list_lv)
	PullToRefreshListView listView;





	/**
	 * Adapter items wrap records; getItem(i).getData() gives the record at adapter index i.
	 */
	PageInfoPositionRecordAdapter adapter;

	@InjectView(R.id.fg_auto_buy_flag_layout)
	View autoBuyFlagLayout;

	Book book=null;

	@Inject
	PageInfoPositionRecordDao recordDao;


	/**
	 * Adapter index, not list position, of the row last tapped or long pressed; it stays -1 until
	 * the first tap.
	 */
	int selectedPosition=-1;

	/**
	 * Set before a load task starts and cleared in its onFinally, so it is cleared whether the
	 * load succeeds or fails.
	 */
	boolean  loading=false;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		book=(Book) getArguments().get("data");
	}

	@Override
	protected int getContentView()
	{
		return R.layout.fg_dir_book_mark_note;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		adapter=new PageInfoPositionRecordAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		loadRecords();
		autoBuyFlagLayout.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int hc=listView.getHeaderViewsCount();
		// The list counts header rows in its positions, so they are subtracted; with one header,
		// tapping position 3 selects adapter item 2.
		selectedPosition = position-hc;
		returnSelectedRecord(selectedPosition);
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.popup_book_mark_edit_start_to_tv)
		{
			dismissPopup();
			returnSelectedRecord(selectedPosition);
		}
		else if(view.getId()==R.id.popup_book_mark_edit_del_tv)
		{
			if(!loading) {
				dismissPopup();
				PageInfoPositionRecord record = adapter.getItem(selectedPosition).getData();
				if (record != null) {
					recordDao.deleteRecord(record.getRid());
				}
				// Reloads so the list and the highlight records drop the deleted entry.
				loadRecords();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		int hc=listView.getHeaderViewsCount();
		selectedPosition = position-hc;
		showEditPopup();
		return true;

	}


	/**
	 * Hands the chosen record back as an ACTION_BOOK_NOTE result and closes the activity; if
	 * reading the item throws, the record stays null and nothing is returned.
	 */
	private void returnSelectedRecord(int selectedPosition)
	{
		PageInfoPositionRecord record=null;
		try {
			record=adapter.getItem(selectedPosition).getData();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		if(record!=null) {
			try {
				Intent data = new Intent();
				data.setAction("ACTION_BOOK_NOTE");
				data.putExtra("data", record);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void loadRecords()
	{
		if(!loading)
		{
			loading=true;
			PageInfoPositionRecordLoadTask task=new PageInfoPositionRecordLoadTask(getActivity(),book.getBookID())
			{
				@Override
				protected void onSuccess(Object result) throws Exception
				{
					displayRecords((List<PageInfoPositionRecord>) result);
				}

				protected void displayRecords(List<PageInfoPositionRecord> records) throws Exception {

					// Clears first so a reload replaces rows instead of appending to them.
					adapter.clearItems();

					// Highlights are reset before the empty check, so an empty or null result also
					// clears them.
					BaseReaderHelper.clearHighlightRecords();
					BaseReaderHelper.addHighlightRecords(records);

					if((records==null)||(records.size()==0))
					{
						adapter.notifyDataSetChanged();
						return;
					}

					for(PageInfoPositionRecord record:records)
					{
						adapter.addItem(record, null);
					}

					adapter.notifyDataSetChanged();
				}

				@Override
				protected void onFinally() throws RuntimeException
				{
					loading=false;
				}
			};
			task.execute();
		}
	}

	private void showEditPopup()
	{
		initLayoutInflater();

		View layout=layoutInflater.inflate(R.layout.popup_book_mark_edit, null);

		layout.findViewById(R.id.popup_book_mark_edit_start_to_tv).setOnClickListener(this);
		layout.findViewById(R.id.popup_book_mark_edit_del_tv).setOnClickListener(this);

		// Dismisses any popup still open, so only one edit popup is shown at a time.
		if(popupWindow!=null)
		{
			popupWindow.dismiss();
			popupWindow=null;
		}

		// Full screen and focusable, so the popup takes all touches until dismissed.
		popupWindow=new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);

		// Touches on the dimmed area outside the two actions close the popup.
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissPopup();
			}
		});
		// An empty background drawable is set because older PopupWindow versions need one before
		// the back key or an outside touch dismisses the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
