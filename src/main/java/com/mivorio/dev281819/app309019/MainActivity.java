/*
 * Launcher activity that hands rows to HighlightListAdapter and starts whichever activity class
 * the tapped row's item holds.
 */
package com.mivorio.dev281819.app309019;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the player screens and opens the one tapped.
 */
public class MainActivity extends SherlockListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new HighlightListAdapter(this));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The adapter's getItem must return an activity Class; any other object fails this cast.
        startActivity(new Intent(this, (Class) getListAdapter().getItem(position)));
    }
}
