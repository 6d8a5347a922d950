/*
 * Shows AuthDuty entries as radio-style rows inflated from item_auth_pop, with exactly one
 * position drawn as checked. selectedItem starts at 0, so the first row appears checked until
 * setSelect is called. setSelect stores the new position and invalidates the data set, which makes
 * the list rebind its rows through getView and setContentView so the check images redraw. Rows are
 * recycled through a holder kept in each view's tag.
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
import com.melnevan.ramcharity.model.AuthDuty;

import java.util.List;

public class AuthPopListViewAdapter extends BaseAdapter
{
	private List<AuthDuty> mInformationList;
	private LayoutInflater			   mLayoutInflater;
	private Context                mContext;
	/**
	 * Position of the checked row, 0 by default. It is never range-checked, so a value outside the
	 * list leaves every row unchecked.
	 */
	private int selectedItem;
	public AuthPopListViewAdapter(Context aContext, List<AuthDuty> informationList) 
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
		AuthPopListViewHolder viewHolder;
		// New rows get their holder stored in the tag, and recycled rows read it back.
		if (convertView == null) 
		{
			convertView = mLayoutInflater.inflate(R.layout.item_auth_pop, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else 
		{
			viewHolder = (AuthPopListViewHolder) convertView.getTag();
		}
		setContentView(viewHolder, position);
		return convertView;
	}
	public void setSelect(int item){
		selectedItem = item;
		// Invalidating the data set makes the list rebuild its rows, so the previously checked row
		// and the new one both get rebound.
		notifyDataSetInvalidated();
	}
	public int getSelectedItem(){
		return selectedItem;
	}

	private void setContentView(AuthPopListViewHolder aViewHolder, int position)
	{
		// A null or empty list leaves the row as it was.
		if (mInformationList == null || mInformationList.size() <= 0)
		{
			return ;
		}
		AuthDuty information = mInformationList.get(position);
		aViewHolder.txtDutyDesc.setText( information.getDutyDesc() );
		// Both branches set an image, so a recycled row never keeps the check state of the record
		// it showed before.
		if(selectedItem == position) {
			aViewHolder.imgCheck.setImageResource(R.drawable.btn_radio_on_holo_light);
		}else {
			aViewHolder.imgCheck.setImageResource(R.drawable.btn_radio_off_holo_light);
		}
	}
	
	private AuthPopListViewHolder getListViewHolder(View aConvertView)
	{
		AuthPopListViewHolder viewHolder = new AuthPopListViewHolder();
		viewHolder.imgCheck = (ImageView) aConvertView.findViewById(R.id.img_check);
		viewHolder.txtDutyDesc = (TextView) aConvertView.findViewById(R.id.txt_duty_desc);
		return viewHolder;
	}
	
	public class AuthPopListViewHolder
	{
		public ImageView imgCheck;
		public TextView txtDutyDesc;
	}
}
