/*
 * Queries the media store once in onCreate for every image path, newest first, and shows each path
 * as a square thumbnail in a grid. The path list is filled before the adapter is set and never
 * changes afterwards. Because of that, the positions given to the adapter and to the click
 * listener always index the same list. The only state shared between the grid and the click
 * handler is that list and the cell size.
 */
package com.melnevan.ramcharity.ImageGallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.melnevan.ramcharity.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pictures on the device, newest first. Picking one finishes with RESULT_OK and the
 * picture's file path in the extra "uri"; Back finishes with RESULT_CANCELED.
 */
public class GalleryActivity extends Activity {
    private List<String> mPaths = new ArrayList<String>();
    /**
     * The side of each square cell in pixels is a third of the screen width, so on a
     * 1080-pixel-wide screen each cell is 360 by 360.
     */
    private int mCellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mCellSize = getResources().getDisplayMetrics().widthPixels / 3;

        // Only the DATA column is requested, so the path is column 0 below, and sorting on
        // DATE_ADDED descending gives the newest-first order.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query may return null; the list then stays empty and the empty-state text is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path are skipped so that every entry can later become a File for
                // Picasso.
                if (path != null) {
                    mPaths.add(path);
                }
            }
            cursor.close();
        }
        if (mPaths.isEmpty()) {
            findViewById(R.id.txt_gallery_empty).setVisibility(View.VISIBLE);
        }

        GridView gridView = (GridView) findViewById(R.id.gv_gallery);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A non-null convertView is an ImageView made earlier by this method, so it
                // already has its cell size and scale type.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(GalleryActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Picasso decodes at the cell size and center-crops, and loading into a recycled
                // view replaces that view's earlier request.
                Picasso.with(GalleryActivity.this).load(new File(mPaths.get(position)))
                        .resize(mCellSize, mCellSize).centerCrop().into(imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("uri", mPaths.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
