/*
 * Offers a list of font styles and returns the tapped one to the caller under the "data" extra
 * with RESULT_OK, then finishes. The list starts with the built-in styles from
 * FontStyle.getStyleMap, in that map's iteration order, and a background task then appends the
 * custom styles it loads.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.FontStyleAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.FontStyle;
import com.pelverix.task.FontStyleCustomLoadTask;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import roboguice.inject.InjectView;

public class FontStyleActivity extends SupperActivity implements
		AdapterView.OnItemClickListener {

	@InjectView(R.id.act_font_style_list_lv)
	PullToRefreshListView listView;

	FontStyleAdapter adapter = null;

	public static Intent createIntent(Context context) {
		return new Intent(context, FontStyleActivity.class);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_font_style;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {

		return new ActionBarMenu("选择字体");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadFontStyles();
	}

	/**
	 * Built-in styles are added before loading starts, so they are listed ahead of any custom
	 * style.
	 */
	private void initAdapter() {
		this.adapter = new FontStyleAdapter(this);
		Collection<FontStyle> styles = FontStyle.getStyleMap().values();
		Iterator<FontStyle> it = styles.iterator();
		while (it.hasNext()) {
			adapter.addItem(it.next(), null);
		}
	}

	private void loadFontStyles() {
		new CustomStyleLoad(this, this).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// PullToRefreshListView counts its header rows in the position, so the headers are
		// subtracted to get the adapter index; with one header, tap position 3 maps to item 2.
		position = position - listView.getHeaderViewsCount();
		AdapterItem<FontStyle, Void> item = adapter.getItem(position);
		FontStyle style = item.getData();
		Intent backData = new Intent();
		backData.putExtra("data", style);
		setResult(Activity.RESULT_OK, backData);
		finish();
	}

	static class CustomStyleLoad extends FontStyleCustomLoadTask {

		final FontStyleActivity activity;
		CustomStyleLoad(FontStyleActivity owner, Context context) {
			super(context);
			activity=owner;
		}

		@Override
		protected void onSuccess(Object t) throws Exception {
			onStylesLoaded((List<FontStyle>)t);
		}

		/**
		 * Appends the loaded styles after the built-in ones, then refreshes the list once.
		 */
		protected void onStylesLoaded(List<FontStyle> newStyles) throws Exception {
			Iterator<FontStyle> it = newStyles.iterator();
			while (it.hasNext()) {
				activity.adapter.addItem(it.next(), null);
			}
			activity.adapter.notifyDataSetChanged();
		}
	}
}
