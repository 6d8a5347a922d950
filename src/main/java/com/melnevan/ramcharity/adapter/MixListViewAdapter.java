/*
 * Binds a list of mixed activity and charity items into rows of the item_mixlist layout for an
 * Android list view. getView inflates a row only when no recycled view is offered, and keeps that
 * row's child views in a MixListViewHolder stored as the row's tag. setContentView then fills the
 * holder from the item at that position. Each bind starts an image download for the row icon and
 * shows either the activity panel or the charity panel, chosen by the item's type code.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.model.MyMixListItem;
import com.melnevan.ramcharity.utils.Utils;

import java.util.List;

public class MixListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<MyMixListItem> mInformationList;
	
	/**
	 * Set again on every bind, so it only refers to the downloader made for the most recently
	 * bound row.
	 */
	private ImageDownloader mImageDownloader;

	/**
	 * The list is kept by reference, not copied; the inflater comes from the context's system
	 * service and must exist before getView creates its first row.
	 */
	public MixListViewAdapter(Context context, List<MyMixListItem> informationList) {
		mContext = context;
		mInformationList = informationList;
		
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view requests no rows.
		return (mInformationList != null) ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a null list; any position is passed straight to List.get.
		return (mInformationList != null) ? mInformationList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MixListViewHolder viewHolder;

		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.item_mixlist, null);

			// Creates a ViewHolder and stores references to the child views
			viewHolder = getListViewHolder(convertView);
			// Sets the list holder's tag
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder attached when it was inflated, so the cast
			// depends on every row coming from this adapter.
			viewHolder = (MixListViewHolder) convertView.getTag();
		}
		
		// Binding runs for fresh and recycled rows alike, so each displayed field is written here
		// to replace the previous item's data.
		setContentView(viewHolder, position);
		
		return convertView;
	}

	private void setContentView(MixListViewHolder viewHolder, int position) {
        if (mInformationList != null && mInformationList.size() > 0) {
        	MyMixListItem information = mInformationList.get(position);
            viewHolder.mTextTitle.setText(information.getTitle());
            viewHolder.mTextDesc.setText(information.getContent());
            // The day and month labels both come from the start time; the month pattern appends
            // the month character after the number.
            viewHolder.mDate.setText(Utils.getStringDate("dd", information.getStartTime()));
            viewHolder.mMonth.setText(Utils.getStringDate("MM月", information.getStartTime()));
            
            mImageDownloader = new ImageDownloader(mContext);
    		mImageDownloader.download(information.getImg(), viewHolder.mImageIcon, ScaleType.CENTER_CROP);
    		
    		// Type "1" shows the activity panel with its partner count, and type "2" shows the
    		// charity panel; only the count in the visible panel is updated.
    		if (information.getType().equals("1")) {//活动
    			viewHolder.mLlActivity.setVisibility(View.VISIBLE);
    			viewHolder.mLlCharity.setVisibility(View.GONE);
    			
    			viewHolder.mTextActivityNum.setText(information.getNumPartner());
    		} else if (information.getType().equals("2")) {
    			viewHolder.mLlCharity.setVisibility(View.VISIBLE);
    			viewHolder.mLlActivity.setVisibility(View.GONE);
    			
    			viewHolder.mTextCharityNum.setText(information.getNumPartner());
    		}

        }
	}
	
	/**
	 * Holds the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	public class MixListViewHolder {
		public TextView mTextTitle;
		public TextView mTextDesc;
		public TextView mTextCharityNum;
		public TextView mTextActivityNum;
		public LinearLayout mLlActivity;
		public LinearLayout mLlCharity;
		public ImageView mImageIcon;
		public TextView mDate;
		public TextView mMonth;
	}

	private MixListViewHolder getListViewHolder(View convertView) {
		MixListViewHolder holder = new MixListViewHolder();
		
		holder.mTextTitle = (TextView) convertView.findViewById(R.id.txt_mix_item_title);
		holder.mTextDesc = (TextView) convertView.findViewById(R.id.txt_mix_item_desc);
		holder.mTextCharityNum = (TextView) convertView.findViewById(R.id.txt_mix_item_num_charity);
		holder.mTextActivityNum = (TextView) convertView.findViewById(R.id.txt_mix_item_num_partner);
		holder.mImageIcon = (ImageView) convertView.findViewById(R.id.img_mix_item_icon);
		holder.mDate = (TextView) convertView.findViewById(R.id.txt_date);
		holder.mMonth = (TextView) convertView.findViewById(R.id.txt_month);
		holder.mLlActivity = (LinearLayout) convertView.findViewById(R.id.ll_mix_item_activity_desc);
		holder.mLlCharity = (LinearLayout) convertView.findViewById(R.id.ll_mix_item_charity_desc);
		
		return holder;
	}
}
