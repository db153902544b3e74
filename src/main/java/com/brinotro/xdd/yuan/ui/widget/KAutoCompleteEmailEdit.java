/*
 * Offers e-mail address completions by joining what the user typed with a fixed list of mail
 * domains. The constructor attaches a text watcher and makes the drop-down eligible after one
 * character; showSuggestions builds a new candidate list each time and installs a fresh
 * SuggestionAdapter for it. The adapter's filter passes its list through unchanged, so the
 * drop-down shows exactly what showSuggestions built.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class KAutoCompleteEmailEdit extends AutoCompleteTextView {
	static final String[] emailSuffixes = new String[] { "@126.com",
			"@163.com", "@263.com", "@qq.com", "@sina.com", "@sohu.com",
			"@gmail.com", "@hotmail.com", "@yahoo.cn" };

	/**
	 * Fills the drop-down with the typed text completed by the known mail
	 * domains.
	 */
	static void showSuggestions(KAutoCompleteEmailEdit edit, String text) {
		ArrayList<String> suggestions = new ArrayList<String>();
		int atIndex = text.indexOf("@");
		if (atIndex > 0) {
			String typedSuffix = text.substring(atIndex);
			for (String suffix : emailSuffixes) {
				if (suffix.startsWith(typedSuffix)) {
					suggestions.add(text.substring(0, atIndex) + suffix);
				}
			}
		} else {
			for (int i = 0; i < emailSuffixes.length; i++) {
				suggestions.add(text + emailSuffixes[i]);
			}
		}
		// Created through edit so the adapter's rows use that edit's context.
		SuggestionAdapter adapter = edit.new SuggestionAdapter(suggestions);
		edit.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public KAutoCompleteEmailEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.addTextChangedListener(new AutoCompleteTextWatcher(this));
		this.setThreshold(1);
	}

	/**
	 * This initializer runs right after the super constructor and before the constructor body,
	 * which then stores the real context.
	 */
	private Context context = null;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	final class SuggestionAdapter extends BaseAdapter implements Filterable {

		public SuggestionAdapter(ArrayList<String> items) {
			this.items = items;
		}

		private ArrayList<String> items;

		private SuggestionFilter filter;

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public final long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public final View getView(final int pos,

		android.view.View convertView, ViewGroup arg2) {
			TextView textView = null;

			// Reuses a recycled row when one is given; new rows get black 18 sp text, 4 px padding
			// and vertical centring.
			if (convertView == null) {
				textView = new TextView(context);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(18);
				textView.setPadding(4, 4, 4, 4);
				textView.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				textView = (TextView) convertView;
			}

			textView.setText(items.get(pos));

			return textView;
		}

		@Override
		public final Filter getFilter() {
			if (filter == null) {
				// Built once and bound to the same list this adapter was created with.
				filter = new SuggestionFilter(items);
			}
			return filter;
		}

		private final class SuggestionFilter extends Filter {
			private ArrayList<String> items;

			public SuggestionFilter(ArrayList<String> items) {
				this.items = items;
			}

			@Override
			protected final Filter.FilterResults performFiltering(
					CharSequence constraint) {
				// The constraint is ignored and the whole list reported; a null list becomes an
				// empty one, so the count is 0.
				FilterResults results = new FilterResults();
				if (items == null) {
					items = new ArrayList<String>();
				}
				results.values = items;
				results.count = items.size();
				return results;
			}

			@Override
			protected final void publishResults(CharSequence constraint,
					FilterResults results) {
				// An empty result invalidates the data set instead of reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

}
