/*
 * Turns CommentItem records into rows inflated from item_comments_list, reusing recycled rows
 * through a holder kept in each view's tag. Every row gets the comment text and a time string
 * built by Utils.getTimeSpan from the created value. The anonymity field then picks one of two
 * layouts. When it equals "1", the site, user name and downloaded avatar are shown. Otherwise the
 * site line is removed, and a fixed name string and a fixed portrait drawable stand in.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.model.CommentItem;
import com.melnevan.ramcharity.utils.Utils;

import java.util.List;

public class CommentListViewAdapter extends BaseAdapter {
	
	/**
	 * Held by reference and may be null, which makes getCount return zero.
	 */
	private List<CommentItem> mInformationList;
	private ImageDownloader        mImageDownloader;
	private LayoutInflater		   mLayoutInflater;
	private Context                mContext;
	
	public CommentListViewAdapter(Context aContext, List<CommentItem> informationList) 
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
		CommentListViewHolder viewHolder;
		// The tag set here carries the holder to later reuses of this row.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_comments_list, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CommentListViewHolder) convertView.getTag();
		}
		setContentView(viewHolder, position);
		return convertView;
	}

	private void setContentView(CommentListViewHolder aViewHolder, int position)
	{
		// A null or empty list binds nothing, and the row keeps its old content.
		if (mInformationList == null || mInformationList.size() <= 0) 
		{
			return ;
		}
		CommentItem information = mInformationList.get(position);
		aViewHolder.mTextContent.setText( information.content );
		aViewHolder.mTextTime.setText(Utils.getTimeSpan( information.created ));
		// Only the exact string "1" takes this branch, and any other value, including an empty
		// string, takes the else branch. A null field would throw on equals.
		if ( information.anonymity.equals("1") ) 
		{
			// The site must be made visible again here because a recycled row may come from the
			// else branch, where it was set to GONE.
			aViewHolder.mSite.setVisibility(View.VISIBLE);
			aViewHolder.mSite.setText( information.site );
			aViewHolder.mTextUserName.setText( information.userName );
			mImageDownloader = new ImageDownloader( mContext );
			mImageDownloader.download( information.portrait, 
					aViewHolder.mImgAvatar, ScaleType.CENTER_CROP, true );
		}
		else 
		{ 
			// GONE rather than INVISIBLE, so the site line takes no space in the row.
			aViewHolder.mSite.setVisibility(View.GONE);
			aViewHolder.mTextUserName.setText( R.string.comment_anonymity );
			// The fixed drawable replaces any avatar left from the record the recycled row showed
			// before.
			aViewHolder.mImgAvatar.setImageResource( R.drawable.anonymous_portrait );
		}
		
	}
	
	
	/**
	 * The holder fields are null for any id item_comments_list lacks.
	 */
	private CommentListViewHolder getListViewHolder(View aConvertView)
	{
		CommentListViewHolder viewHolder = new CommentListViewHolder();
		viewHolder.mImgAvatar = (ImageView) aConvertView.findViewById(R.id.img_comment_detail_avatar);
		viewHolder.mTextUserName = (TextView) aConvertView.findViewById(R.id.txt_comment_user);
		viewHolder.mTextTime = (TextView) aConvertView.findViewById(R.id.txt_comment_time);
		viewHolder.mTextContent = (TextView) aConvertView.findViewById(R.id.txt_comment_content);
		viewHolder.mSite = (TextView) aConvertView.findViewById(R.id.txt_comment_site);
		return viewHolder;
	}
	
	public class CommentListViewHolder
	{
		public ImageView mImgAvatar;
		public TextView	 mTextUserName;
		public TextView  mTextTime;
		public TextView  mTextContent;
		public TextView  mSite;
	}
	

}
