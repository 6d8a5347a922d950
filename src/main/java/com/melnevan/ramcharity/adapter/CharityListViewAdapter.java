/*
 * Turns ItemCharityList records into rows inflated from item_charitylist, using the same
 * recycled-row and tag-holder pattern as the other adapters here. setContentView fills the title
 * and intro text and loads the icon with Picasso from the img_service base plus the record's icon
 * path. Two overlays follow the record's contributed and over flags, and the count fills the
 * number text.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.ItemCharityList;
import com.melnevan.ramcharity.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CharityListViewAdapter extends BaseAdapter {
	
	private List<ItemCharityList> mInformationList;
	private ImageDownloader        mImageDownloader;
	private LayoutInflater		   mLayoutInflater;
	private Context                mContext; 
	
	/**
	 * The list is kept by reference, and a null list makes the adapter report zero rows.
	 */
	public CharityListViewAdapter(Context aContext, List<ItemCharityList> informationList) 
	{
		mContext = aContext;
		mInformationList = informationList;
		if (mLayoutInflater == null) 
		{
			mLayoutInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}
	
	
	@Override
	public int getCount() {
		return mInformationList != null ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The position must be inside the list, or List.get throws.
		return mInformationList != null ? mInformationList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CharityListViewHolder viewHolder;
		// Only a freshly inflated row needs findViewById. Later reuses take the holder from the
		// tag set here.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_charitylist, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CharityListViewHolder) convertView.getTag();
		}
		setContentView(viewHolder, position);
		return convertView;
	}

	private void setContentView(CharityListViewHolder aViewHolder, int position)
	{
		// A null or empty list leaves the recycled row unchanged.
		if (mInformationList == null || mInformationList.size() <= 0) 
		{
			return ;
		}
		ItemCharityList information = mInformationList.get(position);
		
		aViewHolder.mTextTitle.setText( information.conName );
		aViewHolder.mTextDesc.setText( information.intro );
		// The base and the icon are joined with no separator. The image is resized to 100 dp each
		// way, converted to pixels by dp2px, then center-cropped, with default_avatar shown until
		// it loads. Calling into on a reused ImageView replaces any earlier Picasso request for
		// that view.
		Picasso.with(mContext).load(HomeClient.img_service + information.icon).placeholder(R.drawable.default_avatar)
				.resize(Utils.dp2px(mContext, 100), Utils.dp2px(mContext, 100))
				.centerCrop().into(aViewHolder.mImageCharity);
		// Both overlays are set in both branches, so a recycled row does not keep its earlier
		// record's overlay.
		if( information.isContribute ) 
			aViewHolder.mRlHaveContributed.setVisibility(View.VISIBLE);
		else
			aViewHolder.mRlHaveContributed.setVisibility(View.INVISIBLE);
		if( information.isOver) {
			aViewHolder.mRlFinishedCover.setVisibility(View.VISIBLE);
		} else 
			aViewHolder.mRlFinishedCover.setVisibility(View.INVISIBLE);
		aViewHolder.mTextCharityNum.setText(information.count);
	}
	
	
	/**
	 * findViewById returns null for an id the layout lacks. ll_my_charity must be an ImageView and
	 * both covers must be RelativeLayouts for these casts to succeed.
	 */
	private CharityListViewHolder getListViewHolder(View aConvertView)
	{
		CharityListViewHolder viewHolder = new CharityListViewHolder();
		viewHolder.mTextTitle = (TextView) aConvertView.findViewById(R.id.txt_title);
		viewHolder.mTextDesc = (TextView) aConvertView.findViewById(R.id.txt_desc);
		viewHolder.mImageCharity = (ImageView) aConvertView.findViewById(R.id.ll_my_charity);
		viewHolder.mRlFinishedCover = (RelativeLayout) aConvertView.findViewById(R.id.img_finished_cover);
		viewHolder.mRlHaveContributed = (RelativeLayout) aConvertView.findViewById(R.id.rl_have_contributed);
		viewHolder.mTextCharityNum = (TextView) aConvertView.findViewById(R.id.txt_num_charity);
		return viewHolder;
	}
	
	public class CharityListViewHolder
	{
		public TextView mTextTitle; 
		public TextView mTextDesc;
		public ImageView mImageCharity;
		public RelativeLayout mRlFinishedCover;
		public RelativeLayout mRlHaveContributed;
		public TextView mTextCharityNum;
	}
	
	
	

}
