/*
 * Shows charity projects in rows of the item_charitylist layout. It reads the fields of each
 * ItemCharityList directly rather than through getters. getView inflates or reuses a row whose
 * holder sits in the tag, and setContentView writes the name, subtitle, icon and count. It also
 * shows the contributed marker and the finished image from two boolean flags.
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
import com.melnevan.ramcharity.model.ItemCharityList;

import java.util.List;

public class MyselfListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<ItemCharityList> mInformationList;
	
	/**
	 * Replaced with a new downloader on each bind.
	 */
	private ImageDownloader mImageDownloader;

	/**
	 * The inflater comes from the system service once and serves every inflated row.
	 */
	public MyselfListViewAdapter(Context context, List<ItemCharityList> informationList) {
		mContext = context;
		mInformationList = informationList;
		
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return (mInformationList != null) ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mInformationList != null) ? mInformationList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CharityListViewHolder viewHolder;

		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.item_charitylist, null);

			// Creates a ViewHolder and stores references to the child views
			viewHolder = getListViewHolder(convertView);
			// Sets the list holder's tag
			convertView.setTag(viewHolder);
		} else {
			// A recycled row supplies the holder attached when it was inflated.
			viewHolder = (CharityListViewHolder) convertView.getTag();
		}
		
		// Each call rebinds, so a reused row shows the current position's item.
		setContentView(viewHolder, position);
		
		return convertView;
	}

	private void setContentView(CharityListViewHolder viewHolder, int position) {
        if (mInformationList != null && mInformationList.size() > 0) {
        	ItemCharityList information = mInformationList.get(position);
            viewHolder.mTextTitle.setText(information.conName);
            viewHolder.mTextDesc.setText(information.conSubName);
            
            mImageDownloader = new ImageDownloader(mContext);
    		mImageDownloader.download(information.icon, viewHolder.mImageCharity, ScaleType.CENTER_CROP);
    		
    		// INVISIBLE rather than GONE keeps the marker's space in the layout, so rows keep the
    		// same shape whether or not the user contributed.
    		if (information.isContribute) {
    			viewHolder.mRlHaveContributed.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.mRlHaveContributed.setVisibility(View.INVISIBLE);
    		}
    		
    		// Only the true case is handled, and it makes the finished image visible.
    		if (information.isOver) {
    			viewHolder.mImageFinished.setVisibility(View.VISIBLE);
    		}
    		
    		// The count is passed to setText as stored on the item.
    		viewHolder.mTextCharityNum.setText(information.count);

        }
	}
	
	/**
	 * Caches one row's title, subtitle, count, contributed marker and images.
	 */
	public class CharityListViewHolder {
		public TextView mTextTitle;
		public TextView mTextDesc;
		public TextView mTextCharityNum;
		public RelativeLayout mRlHaveContributed;
		public ImageView mImageCharity;
		public ImageView mImageFinished;
	}

	/**
	 * Looks up the row's child views by id once per inflated row.
	 */
	private CharityListViewHolder getListViewHolder(View convertView) {
		CharityListViewHolder holder = new CharityListViewHolder();
		
		holder.mTextTitle = (TextView) convertView.findViewById(R.id.txt_title);
		holder.mTextDesc = (TextView) convertView.findViewById(R.id.txt_desc);
		holder.mImageCharity= (ImageView) convertView.findViewById(R.id.ll_my_charity);
		holder.mRlHaveContributed = (RelativeLayout) convertView.findViewById(R.id.rl_have_contributed);
		holder.mTextCharityNum = (TextView) convertView.findViewById(R.id.txt_num_charity);
		
		return holder;
	}
}
