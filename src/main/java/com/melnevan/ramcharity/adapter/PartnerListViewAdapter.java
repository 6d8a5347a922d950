/*
 * Binds a list of PartnerListItem entries to rows showing an avatar, a user name and a sign-in
 * label. getView reuses a recycled row when it gets one, otherwise inflates item_partners_list and
 * keeps its three views in a PartnerListViewHolder stored as the row tag. setContentView then
 * fills those views from the entry at the requested position. The avatar is fetched through
 * ImageDownloader on every bind, and the sign-in flag sets both the label text and its colour.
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
import com.melnevan.ramcharity.model.PartnerListItem;

import java.util.List;

public class PartnerListViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PartnerListItem> mInformationList;
    private ImageDownloader mImageDownloader;

    public PartnerListViewAdapter(Context appContext, List<PartnerListItem> informationList) {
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
        PartnerListViewHolder partner_list_View_holder = null;

        // Inflating only when there is no recycled row means getListViewHolder runs its
        // findViewById lookups once per row view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_partners_list, null);
            partner_list_View_holder = getListViewHolder(convertView);
            convertView.setTag(partner_list_View_holder);
        } else {
            partner_list_View_holder = (PartnerListViewHolder) convertView.getTag();
        }

        setContentView(partner_list_View_holder, position);

        return convertView;
    }

    private void setContentView(PartnerListViewHolder partner_list_View_holder,
            int position) {
    	if (mInformationList != null && mInformationList.size() > 0) {
    		PartnerListItem information = mInformationList.get(position);
    		partner_list_View_holder.mTextUserName.setText(information.getUserName());
    		
            // A new downloader is created on each bind and replaces the one in the field. The
            // avatar is loaded into the holder's ImageView and cropped to fill it.
            mImageDownloader = new ImageDownloader(mContext);
            mImageDownloader.download(information.getPortrait(), partner_list_View_holder.mImgAvatar, ImageView.ScaleType.CENTER_CROP, true);

            // Only the exact string "1" counts as signed in and shows the signed text in main_red;
            // any other value shows not_signed in divider_grey. Both branches set the text and the
            // colour, so a recycled row keeps none of the previous entry's label state.
            if (information.getIsSignIn().equals("1")) {
            	partner_list_View_holder.mTextSigned.setText(R.string.signed);
            	partner_list_View_holder.mTextSigned.setTextColor(mContext.getResources().getColor(R.color.main_red));
            } else {
            	partner_list_View_holder.mTextSigned.setText(R.string.not_signed);
            	partner_list_View_holder.mTextSigned.setTextColor(mContext.getResources().getColor(R.color.divider_grey));
            }
        }
    }

    private PartnerListViewHolder getListViewHolder(View convertView) {
        PartnerListViewHolder partner_list_View_holder = new PartnerListViewHolder();
        partner_list_View_holder.mImgAvatar = (ImageView) convertView.findViewById(R.id.img_partner_list_avatar);
        partner_list_View_holder.mTextUserName = (TextView) convertView.findViewById(R.id.txt_partner_user);
        partner_list_View_holder.mTextSigned = (TextView) convertView.findViewById(R.id.txt_partner_signed);
        return partner_list_View_holder;
    }

    /**
     * Private holder for the row's three views, built by getListViewHolder and stored as the row
     * tag by getView.
     */
    private class PartnerListViewHolder {
        public ImageView mImgAvatar;
    	public TextView mTextUserName; // 用户名
    	public TextView mTextSigned; // 是否已签到
    }
}
