/*
 * Groups the icon, title and subtitle views of one list row.
 */
package com.mivorio.dev281819.app309019;

import android.widget.ImageView;
import android.widget.TextView;

final class RowViewHolder {

    ImageView iconView;
    TextView titleView;
    TextView subtitleView;

}
