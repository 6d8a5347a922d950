/*
 * Turns ItemActivityList records into rows inflated from item_fulilist. It shows the activity
 * image, the host avatar, the name, the city and the start time, but no counts. getView reuses
 * recycled rows through a holder kept in the view's tag, and setContentView fills it from the
 * record at the given position. The partner badge and the finished cover are toggled from the
 * record's string flags.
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
import com.melnevan.ramcharity.model.ItemActivityList;
import com.melnevan.ramcharity.utils.Utils;

import java.util.List;

public class FuliListViewAdapter extends BaseAdapter
{
	/**
	 * Kept by reference. A null list makes getCount return zero and getItem return null.
	 */
	private List<ItemActivityList> mInformationList;
	/**
	 * Overwritten with a new downloader for each image request, so it refers only to the last one.
	 */
	private ImageDownloader        mImageDownloader;
	private LayoutInflater		   mLayoutInflater;
	private Context                mContext;
	
	public FuliListViewAdapter(Context aContext, List<ItemActivityList> informationList) 
	{
		mContext = aContext;
		mInformationList = informationList;
		// Always true at construction, since fields start null, so the inflater is fetched here
		// every time.
		if (mLayoutInflater == null) 
		{
			mLayoutInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}
	
	
	@Override
	public int getCount() 
	{
		return mInformationList != null ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return mInformationList != null ? mInformationList.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		// The id equals the position, so it is not tied to any record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ActivityListViewHolder viewHolder;
		// Children are looked up only for a freshly inflated row, and the tag set here lets the
		// else branch recover the holder.
		if (convertView == null) 
		{
			// With a null parent, the root layout parameters from the XML are not applied against
			// the list.
			convertView = mLayoutInflater.inflate(R.layout.item_fulilist, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ActivityListViewHolder) convertView.getTag();
		}
		// Called for recycled rows too, so every field is overwritten for the new position.
		setContentView(viewHolder, position);
		return convertView;
	}

	private void setContentView(ActivityListViewHolder aViewHolder, int position)
	{
		// A null or empty list leaves the row unchanged.
		if (mInformationList == null || mInformationList.size() <= 0) 
		{
			return ;
		}
		ItemActivityList information = mInformationList.get(position);

		mImageDownloader = new ImageDownloader(mContext);
		mImageDownloader.download( information.getActivityImg(), 
				               aViewHolder.mImgActivity, ScaleType.CENTER_CROP );
		mImageDownloader = new ImageDownloader(mContext);
		mImageDownloader.download(information.getPortrait(), 
				               aViewHolder.mImgAvatar, ScaleType.CENTER_CROP, true);
		aViewHolder.mTitleTextView.setText(information.getActivityName());
		aViewHolder.mLocationTextView.setText(information.getHostCity());
		// The start time is formatted with the "MM-dd HH:mm" pattern, giving month, day, hour and
		// minute.
		aViewHolder.mTextStartTime.setText(Utils.getStringDate("MM-dd HH:mm", information.getStartTime()));

		// The badge shows only for a record whose finished flag is not "1" and whose partner flag
		// is "1". A null flag would throw NullPointerException on equals.
		if(!information.getIsFinished().equals( "1" )
				&& information.getIsPartner().equals( "1" ))
		{
			aViewHolder.mImgParted.setVisibility(View.VISIBLE);
		} else
		{
			aViewHolder.mImgParted.setVisibility(View.INVISIBLE);
		}
		
		// A finished record shows the cover and forces the badge hidden. Setting both views on
		// every path clears state left over from recycled rows.
		if (information.getIsFinished().equals( "1" ))
		{
			aViewHolder.mImgFinished.setVisibility(View.VISIBLE);
			aViewHolder.mImgParted.setVisibility(View.INVISIBLE);
		} else
		{
			aViewHolder.mImgFinished.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The cast needs img_finished_cover to be a RelativeLayout, and any id missing from
	 * item_fulilist leaves its field null.
	 */
	private ActivityListViewHolder getListViewHolder(View aConvertView)
	{
		ActivityListViewHolder viewHolder = new ActivityListViewHolder();
		viewHolder.mImgActivity = (ImageView) aConvertView.findViewById(R.id.img_detail_activity);
		viewHolder.mImgAvatar = (ImageView) aConvertView.findViewById(R.id.activity_avatar);
		viewHolder.mTitleTextView = (TextView) aConvertView.findViewById(R.id.txt_title);
		viewHolder.mLocationTextView = (TextView) aConvertView.findViewById(R.id.txt_location);
		viewHolder.mTextStartTime = (TextView) aConvertView.findViewById(R.id.txt_start_time);
		viewHolder.mImgParted = (ImageView) aConvertView.findViewById(R.id.img_activity_parted);
		viewHolder.mImgFinished = (RelativeLayout) aConvertView.findViewById(R.id.img_finished_cover);
		return viewHolder;
	}
	
	/**
	 * Cached child views of one row, holding only the fields this layout shows.
	 */
	public class ActivityListViewHolder
	{
		public ImageView mImgActivity;
		public ImageView mImgAvatar;
		public ImageView mImgParted;
		public TextView  mTitleTextView;
		public TextView  mLocationTextView;
		public TextView  mTextStartTime;
		public RelativeLayout mImgFinished;
	}

}
