/*
 * Turns a list of ItemActivityList records into rows inflated from item_activitylist for an
 * Android list view. getView either inflates a new row or reuses a recycled one, keeping the row's
 * child views in a holder stored as the row's tag, and setContentView then fills that holder from
 * the record at the given position. Both images load through ImageDownloader and the text fields
 * come straight from the record. The partner badge and the finished cover are shown or hidden from
 * the record's two string flags.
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

public class ActivityListViewAdapter extends BaseAdapter
{
	/**
	 * Held by reference as passed in and may be null, in which case getCount reports zero rows.
	 */
	private List<ItemActivityList> mInformationList;
	/**
	 * Replaced by a new downloader for each image request in setContentView, so it only ever holds
	 * the most recent one.
	 */
	private ImageDownloader        mImageDownloader;
	private LayoutInflater		   mLayoutInflater;
	private Context                mContext;
	
	public ActivityListViewAdapter(Context aContext, List<ItemActivityList> informationList) 
	{
		mContext = aContext;
		mInformationList = informationList;
		// Fields start out null, so this test always passes during construction and the system
		// inflater is fetched once per adapter.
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
		// The position must lie inside the list, or List.get throws IndexOutOfBoundsException.
		return mInformationList != null ? mInformationList.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the position itself, so ids follow the list order and are not tied to a
		// record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ActivityListViewHolder viewHolder;
		// Only a newly inflated row needs its children looked up, and its tag must be set here
		// because the else branch reads the holder back from the tag.
		if (convertView == null) 
		{
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// resolved against the list.
			convertView = mLayoutInflater.inflate(R.layout.item_activitylist, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ActivityListViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, because a recycled row still shows the values of
		// the record it held before.
		setContentView(viewHolder, position);
		return convertView;
	}

	private void setContentView(ActivityListViewHolder aViewHolder, int position)
	{
		// With a null or empty list nothing is bound and the row keeps whatever it showed before.
		if (mInformationList == null || mInformationList.size() <= 0) 
		{
			return ;
		}
		ItemActivityList information = mInformationList.get(position);
		 
		aViewHolder.mTextJoinNum.setText(information.getNumPartner());
		mImageDownloader = new ImageDownloader(mContext);
		mImageDownloader.download( information.getActivityImg(), 
				               aViewHolder.mImgActivity, ScaleType.CENTER_CROP );
		mImageDownloader = new ImageDownloader(mContext);
		mImageDownloader.download(information.getPortrait(), 
				               aViewHolder.mImgAvatar, ScaleType.CENTER_CROP, true);
		// A limit of -1 shows the no_limitation string, and any other value shows as its decimal
		// text, so 20 becomes "20".
		aViewHolder.mTextTotalNum.setText(information.getLimitCount()==-1 ? 
									mContext.getText(R.string.no_limitation): ""+information.getLimitCount());
		aViewHolder.mTitleTextView.setText(information.getActivityName());
		aViewHolder.mLocationTextView.setText(information.getHostCity());
		aViewHolder.mTextCommentNum.setText(information.getNumComment());
		aViewHolder.mTextStartTime.setText(Utils.getStringDate("MM-dd HH:mm", information.getStartTime())); 
		
		// The badge shows only when the finished flag is not "1" and the partner flag is "1".
		// equals is called on the getter's result, so a null flag would throw
		// NullPointerException.
		if(!information.getIsFinished().equals( "1" ) 
				&& information.getIsPartner().equals( "1" )) 
		{
			aViewHolder.mImgParted.setVisibility(View.VISIBLE);
		} else 
		{
			aViewHolder.mImgParted.setVisibility(View.INVISIBLE);
		}
		
		// A finished row shows the cover and hides the badge again, so the two never show
		// together. Every branch sets both visibilities, so a recycled row keeps no state from its
		// earlier record.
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
	 * Runs once for each inflated row. findViewById returns null for an id the layout lacks, and
	 * the cast needs img_finished_cover to be a RelativeLayout.
	 */
	private ActivityListViewHolder getListViewHolder(View aConvertView)
	{
		ActivityListViewHolder viewHolder = new ActivityListViewHolder();
		viewHolder.mImgActivity = (ImageView) aConvertView.findViewById(R.id.img_detail_activity);
		viewHolder.mImgAvatar = (ImageView) aConvertView.findViewById(R.id.activity_avatar);
		viewHolder.mTextJoinNum = (TextView) aConvertView.findViewById(R.id.txt_num_join_person);
		viewHolder.mTextTotalNum = (TextView) aConvertView.findViewById(R.id.txt_num_total_person);
		viewHolder.mTitleTextView = (TextView) aConvertView.findViewById(R.id.txt_title);
		viewHolder.mLocationTextView = (TextView) aConvertView.findViewById(R.id.txt_location);
		viewHolder.mTextCommentNum = (TextView) aConvertView.findViewById(R.id.txt_num_comment);
		viewHolder.mTextStartTime = (TextView) aConvertView.findViewById(R.id.txt_start_time);
		viewHolder.mImgParted = (ImageView) aConvertView.findViewById(R.id.img_activity_parted);
		viewHolder.mImgFinished = (RelativeLayout) aConvertView.findViewById(R.id.img_finished_cover);
		return viewHolder;
	}
	
	/**
	 * Child views of one row, cached in the row's tag so lookups happen only when the row is
	 * inflated.
	 */
	public class ActivityListViewHolder
	{
		public ImageView mImgActivity;
		public ImageView mImgAvatar;
		public ImageView mImgParted;
		public TextView  mTextJoinNum;
		public TextView  mTextTotalNum;
		public TextView  mTitleTextView;
		public TextView  mLocationTextView;
		public TextView  mTextCommentNum;
		public TextView  mTextStartTime;
		public RelativeLayout mImgFinished;
	}

}
