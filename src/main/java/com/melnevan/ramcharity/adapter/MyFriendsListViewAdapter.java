/*
 * Lists the user's friends in rows of the item_myfriend_list layout. getView inflates or reuses a
 * row whose holder sits in the view tag, then setContentView loads the portrait and writes the
 * name. Each row shows either the friend's description or, when that is empty, a time text
 * instead, so exactly one of the two is visible.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.model.MyFriendsListItem;

import java.util.List;

public class MyFriendsListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<MyFriendsListItem> mInformationList;
	
	/**
	 * Replaced each time a row is bound.
	 */
	private ImageDownloader mImageDownloader;

	/**
	 * The inflater is looked up once and reused for every inflated row.
	 */
	public MyFriendsListViewAdapter(Context context, List<MyFriendsListItem> informationList) {
		mContext = context;
		mInformationList = informationList;
		
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return (mInformationList != null) ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mInformationList != null) ? mInformationList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyFriendsListViewHolder viewHolder;

		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.item_myfriend_list, null);

			// Creates a ViewHolder and stores references to the child views
			viewHolder = getListViewHolder(convertView);
			// Sets the list holder's tag
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already holds its holder in the tag.
			viewHolder = (MyFriendsListViewHolder) convertView.getTag();
		}
		
		setContentView(viewHolder, position);
		
		return convertView;
	}

	private void setContentView(MyFriendsListViewHolder viewHolder, int position) {
        if (mInformationList != null && mInformationList.size() > 0) {
        	MyFriendsListItem information = mInformationList.get(position);
            
            mImageDownloader = new ImageDownloader(mContext);
    		// Unlike the activity and charity adapters, this download passes an extra true flag to
    		// the downloader.
    		mImageDownloader.download(information.getPortrait(), viewHolder.mImgPortrait, ScaleType.CENTER_CROP, true);
    		viewHolder.mTxtName.setText(information.getUserName());
    		
    		// TextUtils.isEmpty treats both null and "" as empty; in that case the time replaces
    		// the description. Both visibilities are set in each branch, so recycled rows never
    		// show both.
    		if (TextUtils.isEmpty(information.getDesc())) {
    			viewHolder.mTxtTime.setVisibility(View.VISIBLE);
    			viewHolder.mTxtDesc.setVisibility(View.GONE);
        		
        		viewHolder.mTxtTime.setText(information.getTime());
        	} else {
        		viewHolder.mTxtTime.setVisibility(View.GONE);
    			viewHolder.mTxtDesc.setVisibility(View.VISIBLE);
        		viewHolder.mTxtDesc.setText(information.getDesc());
        	}

        }
	}
	
	/**
	 * Holds the avatar, name, time and description views of one row.
	 */
	public class MyFriendsListViewHolder {
		public ImageView mImgPortrait;
		public TextView mTxtName;
        public TextView mTxtTime;
        public TextView mTxtDesc;
	}

	/**
	 * Looks up the four child views once per inflated row.
	 */
	private MyFriendsListViewHolder getListViewHolder(View convertView) {
		MyFriendsListViewHolder holder = new MyFriendsListViewHolder();
		
		holder.mImgPortrait = (ImageView) convertView.findViewById(R.id.img_my_friend_list_avatar);
		holder.mTxtDesc = (TextView) convertView.findViewById(R.id.txt_my_friend_signature);
		holder.mTxtName = (TextView) convertView.findViewById(R.id.txt_partner_user);
		holder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_my_friend_time);
		
		return holder;
	}
}
