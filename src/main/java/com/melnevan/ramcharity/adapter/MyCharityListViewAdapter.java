/*
 * Shows the user's charity projects in rows of the item_mycharity_list layout. getView inflates or
 * reuses a row, keeps its child views in a holder stored as the tag, and rebinds through
 * setContentView. Binding loads the project icon and writes the start date, name, intro and the
 * user's total. It also shows a finished overlay when the item is marked over.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.model.MyCharityListItem;
import com.melnevan.ramcharity.utils.Utils;

import java.util.List;

public class MyCharityListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<MyCharityListItem> mInformationList;
	
	/**
	 * Overwritten on each bind by a fresh downloader for that row's icon.
	 */
	private ImageDownloader mImageDownloader;

	/**
	 * The inflater is obtained once; all rows share it.
	 */
	public MyCharityListViewAdapter(Context context, List<MyCharityListItem> informationList) {
		mContext = context;
		mInformationList = informationList;
		
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// With a null list the adapter is empty.
		return (mInformationList != null) ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null is returned only when the list itself is null.
		return (mInformationList != null) ? mInformationList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCharityListViewHolder viewHolder;

		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.item_mycharity_list, null);

			// Creates a ViewHolder and stores references to the child views
			viewHolder = getListViewHolder(convertView);
			// Sets the list holder's tag
			convertView.setTag(viewHolder);
		} else {
			// Reused rows bring their own holder in the tag, which avoids repeating findViewById.
			viewHolder = (MyCharityListViewHolder) convertView.getTag();
		}
		
		// Rebinding on every call keeps recycled rows in step with their new position.
		setContentView(viewHolder, position);
		
		return convertView;
	}

	private void setContentView(MyCharityListViewHolder viewHolder, int position) {
        if (mInformationList != null && mInformationList.size() > 0) {
        	MyCharityListItem information = mInformationList.get(position);
            
            mImageDownloader = new ImageDownloader(mContext);
    		mImageDownloader.download(information.getIcon(), viewHolder.mImgCharity, ScaleType.CENTER_CROP);
    		// Day and month come from the start time formatted with two patterns, the second
    		// ending in the month character.
    		viewHolder.mTxtDate.setText(Utils.getStringDate("dd", information.getStartTime()));
    		viewHolder.mTxtMonth.setText(Utils.getStringDate("MM月", information.getStartTime()));
    		viewHolder.mTxtTitle.setText(information.getConName());
    		viewHolder.mTxtDesc.setText(information.getIntro());
    		// The contribution field shows the item's total as given, with no formatting here.
    		viewHolder.mTxtMyContibution.setText(information.getTotal());

    		// Only "1" marks a project as over; the overlay is hidden otherwise, which also resets
    		// recycled rows.
    		if (information.getIsOver().equals("1")) {
    			viewHolder.mRlFinished.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.mRlFinished.setVisibility(View.GONE);
    		}

        }
	}
	
	/**
	 * Caches child views once per inflated row.
	 */
	public class MyCharityListViewHolder {
		public ImageView mImgCharity;
		public TextView mTxtDate;
		public TextView mTxtMonth;
        public TextView mTxtTitle;
        public TextView mTxtDesc;
        public TextView mTxtMyContibution;
        public RelativeLayout mRlFinished;
	}

	/**
	 * Every id must exist in item_mycharity_list for setContentView to find its views.
	 */
	private MyCharityListViewHolder getListViewHolder(View convertView) {
		MyCharityListViewHolder holder = new MyCharityListViewHolder();
		
		holder.mImgCharity = (ImageView) convertView.findViewById(R.id.img_my_charity_item_icon);
		holder.mTxtDate = (TextView) convertView.findViewById(R.id.txt_date);
		holder.mTxtMonth = (TextView) convertView.findViewById(R.id.txt_month);
		holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_my_charity_item_title);
		holder.mTxtDesc = (TextView) convertView.findViewById(R.id.txt_my_charity_item_desc);
		holder.mTxtMyContibution = (TextView) convertView.findViewById(R.id.txt_my_charity_item_num_charity);
		holder.mRlFinished = (RelativeLayout) convertView.findViewById(R.id.rl_has_finished);
		
		return holder;
	}
}
