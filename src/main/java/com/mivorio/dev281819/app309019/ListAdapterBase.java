/*
 * Backs the launcher list with a fixed table of activity classes, taking each row's text from
 * string arrays and each icon from an IconLoader. Row views are recycled through a RowViewHolder
 * kept in the view's tag, and each icon view is cleared and tagged with its new position before a
 * load is queued for it.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists the player screens; each row shows the screen's icon, title and subtitle.
 */
public class ListAdapterBase extends BaseAdapter {

    /** The player screens, in the order of the activity_icons/_titles/_subtitles arrays. */
    private static final Class[] ACTIVITIES = { Audio34652.class, Audio34653.class,
            Audio34656.class, Audio34659.class, Audio34661.class };

    private final LayoutInflater inflater;
    private final String[] titles;
    private final String[] subtitles;
    private final IconLoader iconLoader;

    public ListAdapterBase(Context context) {
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        // The title and subtitle arrays need at least as many entries as ACTIVITIES, or getView
        // throws for the later rows.
        titles = resources.getStringArray(R.array.activity_titles);
        subtitles = resources.getStringArray(R.array.activity_subtitles);
        // Each adapter gets its own loader and drawable cache.
        iconLoader = new IconLoader(new LruDrawableCache(context), context);
    }

    public int getCount() {
        return ACTIVITIES.length;
    }

    /** Returns the activity class of the screen at this position. */
    public Object getItem(int position) {
        return ACTIVITIES[position];
    }

    public long getItemId(int position) {
        // The position serves as the id, which stays stable because the list never changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder holder;
        // Inflate and look up the child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.launcher_row, parent, false);
            holder = new RowViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            convertView.setTag(holder);
        } else {
            holder = (RowViewHolder) convertView.getTag();
        }
        holder.titleView.setText(titles[position]);
        holder.subtitleView.setText(subtitles[position]);
        // the icon arrives later; the tag tells ImageViewTarget which position the view waits for
        holder.iconView.setImageDrawable(null);
        holder.iconView.setTag(Integer.valueOf(position));
        iconLoader.enqueue(position, new ImageViewTarget(holder.iconView, position));
        return convertView;
    }
}
