/*
 * Binds RamMessageListItem entries to rows with a title, an intro line, a day-and-month date badge
 * and an icon image. getView reuses a recycled row or inflates item_ram_message_list, keeping its
 * five views in a RamMessageListViewHolder set as the row tag. setContentView then fills them from
 * the entry at that position. The event time is formatted twice, once for the day and once for the
 * month, and the icon is fetched through ImageDownloader on each bind.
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
import com.melnevan.ramcharity.model.RamMessageListItem;
import com.melnevan.ramcharity.utils.Utils;

import java.util.List;

public class RamMessageListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<RamMessageListItem> mInformationList;
    private ImageDownloader mImageDownloader;

    public RamMessageListViewAdapter(Context appContext, List<RamMessageListItem> informationList) {
        mContext = appContext;
        mInformationList = informationList;
        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return mInformationList != null ? mInformationList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mInformationList != null ? mInformationList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RamMessageListViewHolder ram_message_list_holder = null;

        if (convertView == null) {
            // Inflating and looking up views happens only when the list view has no row to
            // recycle; otherwise the holder saved in the tag is reused.
            convertView = mLayoutInflater.inflate(R.layout.item_ram_message_list, null);
            ram_message_list_holder = getListViewHolder(convertView);
            convertView.setTag(ram_message_list_holder);
        } else {
            ram_message_list_holder = (RamMessageListViewHolder) convertView.getTag();
        }

        setContentView(ram_message_list_holder, position);

        return convertView;
    }

    private void setContentView(RamMessageListViewHolder ram_message_list_holder,
            int position) {
    	if (mInformationList != null && mInformationList.size() > 0) {
    		RamMessageListItem information = mInformationList.get(position);
            ram_message_list_holder.mTextTitle.setText(information.getTitle());
            ram_message_list_holder.mTextDesc.setText(information.getIntro());
            // The same event time feeds both date views: the pattern "dd" gives the day number and
            // "MM月" gives the month, so the two texts come from one timestamp.
            ram_message_list_holder.mDate.setText(Utils.getStringDate("dd", information.getEventTime()));
            ram_message_list_holder.mMonth.setText(Utils.getStringDate("MM月", information.getEventTime()));
            
            //Picture logo
            mImageDownloader = new ImageDownloader(mContext);
            // A fresh downloader is created for each bind and stored over the previous one. The
            // icon is loaded into mImageIcon with CENTER_CROP, using the three-argument form of
            // download rather than the four-argument form the avatar adapters use.
            mImageDownloader.download(information.getIcon(), ram_message_list_holder.mImageIcon, ImageView.ScaleType.CENTER_CROP);
        }
    }

    private RamMessageListViewHolder getListViewHolder(View convertView) {
        RamMessageListViewHolder ram_message_list_holder = new RamMessageListViewHolder();
        ram_message_list_holder.mTextTitle = (TextView) convertView.findViewById(R.id.txt_ram_message_title);
        ram_message_list_holder.mTextDesc = (TextView) convertView.findViewById(R.id.txt_ram_message_desc);
        ram_message_list_holder.mImageIcon = (ImageView) convertView.findViewById(R.id.img_ram_message_icon);
        ram_message_list_holder.mDate = (TextView) convertView.findViewById(R.id.txt_date);
        ram_message_list_holder.mMonth = (TextView) convertView.findViewById(R.id.txt_month);
        return ram_message_list_holder;
    }

    /**
     * Holds the row's views so that binding a recycled row needs no findViewById calls;
     * getListViewHolder fills it and getView keeps it as the row tag.
     */
    public class RamMessageListViewHolder {
    	public TextView mTextTitle;
    	public TextView mTextDesc;
    	public ImageView mImageIcon;
    	public TextView mDate;
    	public TextView mMonth;
    }
}
