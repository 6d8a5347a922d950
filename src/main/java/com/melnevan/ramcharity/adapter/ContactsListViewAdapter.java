/*
 * Turns ContactsListItem records into rows inflated from item_contacts_list, reusing recycled rows
 * through a holder kept in each view's tag. Each row shows the user name, a title made of the area
 * name and duty description, and an avatar that Picasso loads and crops to a circle with
 * CircleTransformation. setContentView chooses the avatar URL from the portrait string.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.ContactsListItem;
import com.melnevan.ramcharity.ui.CircleTransformation;
import com.melnevan.ramcharity.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactsListViewAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, and a null list makes the adapter report zero rows.
	 */
	private List<ContactsListItem> mInformationList;
	private ImageDownloader        mImageDownloader;
	private LayoutInflater		   mLayoutInflater;
	private Context                mContext;
	
	public ContactsListViewAdapter(Context aContext, List<ContactsListItem> informationList)
	{
		mContext = aContext;
		mInformationList = informationList;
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
		// The position must be inside the list, or List.get throws.
		return mInformationList != null ? mInformationList.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ContactsListViewHolder viewHolder;
		// The holder is stored in the tag so later reuses skip findViewById.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_contacts_list, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactsListViewHolder) convertView.getTag();
		}
		setContentView(viewHolder, position);
		return convertView;
	}

	private void setContentView(ContactsListViewHolder aViewHolder, int position)
	{
		// A null or empty list leaves the row's old content in place.
		if (mInformationList == null || mInformationList.size() <= 0)
		{
			return ;
		}
		ContactsListItem information = mInformationList.get(position);

		aViewHolder.mTextUserName.setText( information.getUserName() );
		String url;
		// The cases are checked in order. A portrait containing "http" is used as-is. One
		// containing "tx.png" gets the img_service prefix. Anything else gets img_service_small,
		// so "a/tx.png" becomes img_service + "a/tx.png" and "b.jpg" becomes img_service_small +
		// "b.jpg". A null portrait would throw on contains.
		if(information.getPortrait().contains("http")){
			url = information.getPortrait();
		}else if(information.getPortrait().contains("tx.png")){
			url = HomeClient.img_service + information.getPortrait();
		}else{
			url = HomeClient.img_service_small + information.getPortrait();
		}
		// The circle size is 46 dp converted to pixels by dp2px. No placeholder or resize is set
		// on this request.
		Picasso.with(mContext).load(url)
				.transform(new CircleTransformation(mContext, Utils.dp2px(mContext, 46)))
				.into(aViewHolder.mImgAvatar);
		// Joined with one space, so area "X" and duty "Y" show as "X Y". A null part appears as
		// the text "null" through string concatenation.
		aViewHolder.mTextTitle.setText( information.getAreaName()+" "+information.getDutyDesc() );
	}
	
	
	private ContactsListViewHolder getListViewHolder(View aConvertView)
	{
		ContactsListViewHolder viewHolder = new ContactsListViewHolder();
		viewHolder.mImgAvatar = (ImageView) aConvertView.findViewById(R.id.img_contacts_list_avatar);
		viewHolder.mTextUserName = (TextView) aConvertView.findViewById(R.id.txt_contacts_user);
		viewHolder.mTextTitle = (TextView) aConvertView.findViewById(R.id.txt_contacts_title);
		return viewHolder;
	}
	
	/**
	 * Private because only this adapter creates and reads its holders.
	 */
	private class ContactsListViewHolder
	{
		public ImageView mImgAvatar;
		public TextView	 mTextUserName;
		public TextView  mTextTitle;
	}

}
