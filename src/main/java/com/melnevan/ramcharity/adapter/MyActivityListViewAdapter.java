/*
 * Fills rows of the item_myactivity_list layout from a list of the user's activities. getView
 * reuses recycled rows through a holder kept in the view tag and always calls setContentView to
 * rebind. Binding loads the activity image and writes the date, title and description. It also
 * sets the signed-in text, shows the organizer badge, and shows a finished overlay when the end
 * time has passed.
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
import com.melnevan.ramcharity.model.MyActivityListItem;
import com.melnevan.ramcharity.utils.Utils;

import java.util.Date;
import java.util.List;

public class MyActivityListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<MyActivityListItem> mInformationList;
	
	/**
	 * Replaced on each bind; only the last created downloader stays referenced.
	 */
	private ImageDownloader mImageDownloader;

	/**
	 * The inflater is fetched once here and used for every row that getView inflates.
	 */
	public MyActivityListViewAdapter(Context context, List<MyActivityListItem> informationList) {
		mContext = context;
		mInformationList = informationList;
		
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// A null list reports zero rows rather than throwing.
		return (mInformationList != null) ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mInformationList != null) ? mInformationList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id, so an id follows the row slot, not the activity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyActivityListViewHolder viewHolder;

		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.item_myactivity_list, null);

			// Creates a ViewHolder and stores references to the child views
			viewHolder = getListViewHolder(convertView);
			// Sets the list holder's tag
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows reuse the holder built when they were first inflated, so no view
			// lookups happen on this path.
			viewHolder = (MyActivityListViewHolder) convertView.getTag();
		}
		
		// Runs on every call, so a reused row always shows the item at the current position.
		setContentView(viewHolder, position);
		
		return convertView;
	}

	private void setContentView(MyActivityListViewHolder viewHolder, int position) {
        if (mInformationList != null && mInformationList.size() > 0) {
        	MyActivityListItem information = mInformationList.get(position);
            
            mImageDownloader = new ImageDownloader(mContext);
    		mImageDownloader.download(information.getActivityImg(), viewHolder.mImgActivity, ScaleType.CENTER_CROP);
    		viewHolder.mTxtDate.setText(Utils.getStringDate("dd", information.getStartTime()));
    		viewHolder.mTxtMonth.setText(Utils.getStringDate("MM月", information.getStartTime()));
    		viewHolder.mTxtTitle.setText(information.getActivityName());
    		viewHolder.mTxtDesc.setText(information.getContent());
    		// Only the exact string "1" counts as signed in; any other value shows the not-signed
    		// text.
    		if (information.getIsSignIn().equals("1")) {
    			viewHolder.mTxtSign.setText(R.string.signed);
            	
            } else {
            	viewHolder.mTxtSign.setText(R.string.not_signed);
            }
    		
    		// The host badge is set both ways so that a recycled row never keeps the previous
    		// item's badge.
    		if (information.getIsOrganizer().equals("1")) {
    			viewHolder.mImgHost.setVisibility(View.VISIBLE);
            } else {
            	viewHolder.mImgHost.setVisibility(View.GONE);
            }

    		Date nowdate = new Date();
    		//结束时间在单签时间前----已完结
    		if (Utils.getDate(information.getEndTime()).before(nowdate)) {
    			viewHolder.mRlFinished.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.mRlFinished.setVisibility(View.GONE);
    		}

        }
	}
	
	/**
	 * Caches the row's child views, looked up once in getListViewHolder.
	 */
	public class MyActivityListViewHolder {
		public ImageView mImgActivity;
		public ImageView mImgHost;
		public TextView mTxtDate;
		public TextView mTxtMonth;
        public TextView mTxtTitle;
        public TextView mTxtDesc;
        public TextView mTxtSign;
        public RelativeLayout mRlFinished;
	}

	/**
	 * Each id must exist in item_myactivity_list; setContentView writes to every field this method
	 * sets.
	 */
	private MyActivityListViewHolder getListViewHolder(View convertView) {
		MyActivityListViewHolder holder = new MyActivityListViewHolder();
		
		holder.mImgActivity = (ImageView) convertView.findViewById(R.id.img_my_activity_item_icon);
		holder.mImgHost = (ImageView) convertView.findViewById(R.id.img_my_activity_is_host);
		holder.mTxtDate = (TextView) convertView.findViewById(R.id.txt_date);
		holder.mTxtMonth = (TextView) convertView.findViewById(R.id.txt_month);
		holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_my_activity_item_title);
		holder.mTxtDesc = (TextView) convertView.findViewById(R.id.txt_my_activity_item_desc);
		holder.mTxtSign = (TextView) convertView.findViewById(R.id.txt_my_activity_item_num_activity);
		holder.mRlFinished = (RelativeLayout) convertView.findViewById(R.id.rl_has_finished);
		
		return holder;
	}
}
