package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An implementation of {@link ListAdapterBase} that gives each item view a selector background.
 */
public final class HighlightListAdapter extends ListAdapterBase {
	/**
	 * Creates a highlight adapter based on a {@link ListAdapterBase list adapter base}.
	 * @param context Android context
	 */
	public HighlightListAdapter(Context context) { super(context); }
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The base view may be null; the background is set on every call, so recycled views also
		// get the selector.
		if (v != null) {
			v.setBackgroundResource(R.drawable.dash_list_selector_holo_light);
		}
		return v;
	}
}
