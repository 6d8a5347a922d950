/*
 * Shows a list of Baidu map search results, one row per PoiInfo with its name and address. The
 * list view asks getCount for the row count and getView for each row. getView inflates
 * item_poi_list only when it has no recycled row, keeps the row's two TextViews in a holder stored
 * as the row tag, and setContentView writes the entry at that position into them. The list passed
 * in is held by reference, so the adapter shows whatever that list holds when the view next asks
 * for rows.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class POIListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PoiInfo> mInformationList;
    private ImageDownloader mImageDownloader;

    public POIListViewAdapter(Context appContext, List<PoiInfo> informationList) {
        mContext = appContext;
        mInformationList = informationList;
        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView to bind anything.
        return mInformationList != null ? mInformationList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mInformationList != null ? mInformationList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        POIListViewHolder poi_list_View_holder = null;

        // A null convertView means there is no row to recycle, so a row is inflated and its holder
        // built once; later binds of that row skip the findViewById lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_poi_list, null);
            poi_list_View_holder = getListViewHolder(convertView);
            convertView.setTag(poi_list_View_holder);
        } else {
            // A recycled row carries the holder this method set as its tag, so the cast matches
            // the view it came from.
            poi_list_View_holder = (POIListViewHolder) convertView.getTag();
        }

        setContentView(poi_list_View_holder, position);

        return convertView;
    }

    private void setContentView(POIListViewHolder poi_list_View_holder,
            int position) {
    	// Name and address are copied straight from the PoiInfo fields. The size check only guards
    	// the empty list, so position must still be below getCount.
    	if (mInformationList != null && mInformationList.size() > 0) {
    		PoiInfo information = mInformationList.get(position);
            poi_list_View_holder.mTextName.setText(information.name);
            poi_list_View_holder.mTextDetailAddr.setText(information.address);
        }
    }

    private POIListViewHolder getListViewHolder(View convertView) {
        POIListViewHolder poi_list_View_holder = new POIListViewHolder();
        poi_list_View_holder.mTextName = (TextView) convertView.findViewById(R.id.txt_poi_name);
        poi_list_View_holder.mTextDetailAddr = (TextView) convertView.findViewById(R.id.txt_poi_detail_addr);
        return poi_list_View_holder;
    }

    public class POIListViewHolder {
    	public TextView mTextName; // poi名称
    	public TextView mTextDetailAddr; // poi详细地址
    }
}
