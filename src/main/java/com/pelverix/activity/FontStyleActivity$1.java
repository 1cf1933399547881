package com.pelverix.activity;

import android.content.Context;

import com.pelverix.model.FontStyle;
import com.pelverix.task.FontStyleCustomLoadTask;

import java.util.Iterator;
import java.util.List;

class FontStyleActivity$1 extends FontStyleCustomLoadTask {
	
		final FontStyleActivity activity;
		FontStyleActivity$1(FontStyleActivity owner, Context context) {
			super(context);
			activity=owner;
		}
		
		@Override
		protected void onSuccess(Object t) throws Exception {
			onStylesLoaded((List<FontStyle>)t);
		}
		
		/**
		 * Appends the loaded styles after the built-in ones and redraws once. A null list would
		 * throw at iterator().
		 */
		protected void onStylesLoaded(List<FontStyle> newStyles) throws Exception {
			Iterator<FontStyle> it = newStyles.iterator();
			while (it.hasNext()) {
				activity.adapter.addItem(it.next(), null);
			}
			activity.adapter.notifyDataSetChanged();
		}
	}
