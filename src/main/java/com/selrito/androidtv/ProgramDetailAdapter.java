/*
 * Feeds a program's episode list to a grid, one fixed-height cell per entry, with the grid height
 * split over eight rows.
 */
package com.selrito.androidtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrito.androidtv.data.VideoItem;
import com.syvivel.sports.R;

import java.util.ArrayList;

/**
 * The video grid of a program's detail page: one cell per episode, numbered from 1; the empty
 * items that pad the list to 16 give blank cells.
 */
public class ProgramDetailAdapter extends BaseAdapter {
    /* The padded list of 16 fills the grid's two columns in 8 rows */
    private static final int ROWS = 8;

    private LayoutInflater mInflater = null;
    private ArrayList<VideoItem> mVideoList = null;
    private int mItemHeight = 0;

    public ProgramDetailAdapter(Context context, ArrayList<VideoItem> videoList, int gridHeight) {
        mInflater = LayoutInflater.from(context);
        mVideoList = videoList;
        // Integer division: a grid 645 px high gives cells of 80 px, and the 5 px left over stay
        // unused.
        mItemHeight = gridHeight / ROWS;
    }

    @Override
    public int getCount() {
        // Counts every entry, padding included, so blank cells are laid out too.
        return mVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_program_detail_video, parent, false);
            // Height is set only when a view is inflated; recycled views keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_program_detail_video_title);
        // Set on every call because cells are reused. Position 0 reads as episode 1, and an entry
        // with a null id gets empty text.
        title.setText(mVideoList.get(position).getId() != null ? "第" + (position + 1) + "集" : "");
        return convertView;
    }
}
