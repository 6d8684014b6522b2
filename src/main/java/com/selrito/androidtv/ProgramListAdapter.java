/*
 * Shows each item as a cell whose image loads on the thread pool, one task per getView call. Tasks
 * are tracked in mTaskList until they finish or cancelAllGetImageTask cancels them. A finished
 * task writes its bitmap only if the cell's tag still names its URL.
 */
package com.selrito.androidtv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.data.BasicItem;
import com.selrito.androidtv.utility.ImageUtility;
import com.syvivel.sports.R;

import java.util.ArrayList;

/**
 * Grid cells of programs (or columns): image and name, sized so that a page of itemsPerPage cells
 * in the given number of rows fills the given area. Images are loaded in the background and cached
 * under the given file prefix.
 */
public class ProgramListAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<BasicItem> mItemList;
    private final String mCacheFilePrefix;
    private final int mItemWidth;
    private final int mItemHeight;
    private final ArrayList<GetImageTask> mTaskList = new ArrayList<>();

    public ProgramListAdapter(Context context, ArrayList<BasicItem> itemList, String cacheFilePrefix,
            int width, int height, int itemsPerPage, int rows) {
        mContext = context;
        mItemList = itemList;
        mCacheFilePrefix = cacheFilePrefix;
        // Multiplying first keeps precision: 1600 px wide, 2 rows and 8 per page give 1600*2/8 =
        // 400 px, four cells a row.
        mItemWidth = width * rows / itemsPerPage;
        // A 600 px high grid in 2 rows gives 300 px cells.
        mItemHeight = height / rows;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_program_list, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemHeight));
        }
        BasicItem item = mItemList.get(position);
        ((TextView) view.findViewById(R.id.prg_list_item_name)).setText(item.getName());
        ImageView image = (ImageView) view.findViewById(R.id.prg_list_item_image);
        // Clears the recycled cell's old picture so it never shows beside the new name while
        // loading.
        image.setImageDrawable(null);
        // The tag records which URL this cell now waits for; GetImageTask compares it when it
        // completes.
        image.setTag(item.getImage());
        GetImageTask task = new GetImageTask(image, item.getImage());
        mTaskList.add(task);
        // The pool runs loads in parallel rather than one after another on AsyncTask's serial
        // default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    /** Stops the image loads still running; their images are not shown. */
    public void cancelAllGetImageTask() {
        for (GetImageTask task : mTaskList) {
            // With false, a running load may finish its download, but a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so its bitmap is never set.
            task.cancel(false);
        }
        // Cancelled tasks never reach onPostExecute to remove themselves, so the list is cleared
        // here.
        mTaskList.clear();
    }

    private class GetImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView mImage;
        private final String mUrl;

        GetImageTask(ImageView image, String url) {
            mImage = image;
            mUrl = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return ImageUtility.getBitmapFromRemote(mContext, mUrl, mCacheFilePrefix);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, as getView does, so a finished task leaves the list there.
            mTaskList.remove(this);
            // a recycled cell may show another item by now
            if (bitmap != null && mUrl != null && mUrl.equals(mImage.getTag())) {
                mImage.setImageBitmap(bitmap);
            }
        }
    }
}
