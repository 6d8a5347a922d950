/*
 * Shows the user's messages in rows of the item_mymessage_list layout. getView inflates or reuses
 * a row and keeps its child views in a holder stored in the tag. setContentView chooses the avatar
 * by message type: type "1" downloads an image, and other types use a built-in drawable. For types
 * 2 to 4 it also replaces the sender name on the item itself. It then writes the sender, the
 * content and a relative time.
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
import com.melnevan.ramcharity.model.MyMessageListItem;
import com.melnevan.ramcharity.utils.Utils;

import java.util.List;

public class MyMessageListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<MyMessageListItem> mInformationList;
	
	/**
	 * Only set for type "1" messages, and replaced each time one is bound.
	 */
	private ImageDownloader mImageDownloader;

	/**
	 * The inflater is obtained once; the list is kept by reference, so sender names written during
	 * binding remain in the caller's list.
	 */
	public MyMessageListViewAdapter(Context context, List<MyMessageListItem> informationList) {
		mContext = context;
		mInformationList = informationList;
		
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// A null list reports zero messages.
		return (mInformationList != null) ? mInformationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when there is no list.
		return (mInformationList != null) ? mInformationList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMessageListViewHolder viewHolder;

		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.item_mymessage_list, null);

			// Creates a ViewHolder and stores references to the child views
			viewHolder = getListViewHolder(convertView);
			// Sets the list holder's tag
			convertView.setTag(viewHolder);
		} else {
			// Reused rows carry the holder set at inflation.
			viewHolder = (MyMessageListViewHolder) convertView.getTag();
		}
		
		setContentView(viewHolder, position);
		
		return convertView;
	}

	private void setContentView(MyMessageListViewHolder viewHolder, int position) {
        if (mInformationList != null && mInformationList.size() > 0) {
        	MyMessageListItem information = mInformationList.get(position);
            
        	// For type "1" the avatar is downloaded from the value returned by getOptObj, and the
        	// item's own sender name is kept.
        	if (information.getMsgType().equals("1")) {
        		mImageDownloader = new ImageDownloader(mContext);
    			mImageDownloader.download(information.getOptObj(), viewHolder.mImgMessageSender, ScaleType.CENTER_CROP, true);
        	} else if (information.getMsgType().equals("2")) {//发布活动
        		viewHolder.mImgMessageSender.setImageResource(R.drawable.activity_started_message_avatar);
        		
        		// This stores the label on the model item, so later binds of the same item already
        		// carry the replaced name.
        		information.setOptName(mContext.getString(R.string.activity_message));
        	} else if (information.getMsgType().equals("3")) {
        		viewHolder.mImgMessageSender.setImageResource(R.drawable.activity_authorized_message_avatar);
        		
        		information.setOptName(mContext.getString(R.string.activity_message));
        	} else if (information.getMsgType().equals("4")) {
        		viewHolder.mImgMessageSender.setImageResource(R.drawable.anual_fee_message_avatar);
        		
        		// Type "4" pairs its own avatar with the system message label.
        		information.setOptName(mContext.getString(R.string.system_message));
        	} else if (information.getMsgType().equals("5")) {
        		// Type "5" and any unknown type share the system avatar but keep the item's own
        		// sender name.
        		viewHolder.mImgMessageSender.setImageResource(R.drawable.system_message_avatar);
        	} else {
        		viewHolder.mImgMessageSender.setImageResource(R.drawable.system_message_avatar);
        	}
        	
            // Runs after the type branches so it picks up any name they assigned.
            viewHolder.mTxtSender.setText(information.getOptName());
            viewHolder.mTxtContent.setText(information.getMsgContent());
            // Shows the creation time as a span relative to now, computed by Utils.getTimeSpan.
            viewHolder.mTxtTime.setText(Utils.getTimeSpan(information.getCreated()));
        	

        }
	}
	
	/**
	 * Caches one row's avatar, sender, content and time views.
	 */
	public class MyMessageListViewHolder {
		public ImageView mImgMessageSender;
		public TextView mTxtSender;
        public TextView mTxtContent;
        public TextView mTxtTime;
	}

	/**
	 * Each id is looked up once per inflated row.
	 */
	private MyMessageListViewHolder getListViewHolder(View convertView) {
		MyMessageListViewHolder holder = new MyMessageListViewHolder();
		
		holder.mImgMessageSender = (ImageView) convertView.findViewById(R.id.img_my_message_list_avatar);
		holder.mTxtSender = (TextView) convertView.findViewById(R.id.txt_message_sender);
		holder.mTxtContent = (TextView) convertView.findViewById(R.id.txt_message_content);
		holder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_message_time);
		
		return holder;
	}
}
