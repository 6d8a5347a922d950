/*
 * Lays out a personal history timeline in which each PersonInfoHistoryListItem is either a year
 * header or an activity row, chosen by the item's getPosition value. getView reuses or inflates
 * item_person_info_history and keeps seven views in a PersonInfoListViewHolder stored as the row
 * tag. setContentView then switches which of the two RelativeLayouts is visible before filling in
 * the text. Both layouts live in one row view, and each branch sets the visibility of both, so a
 * recycled row that last showed a header can show an activity, and the other way round.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.model.PersonInfoHistoryListItem;
import com.melnevan.ramcharity.utils.Utils;

import java.util.List;

public class PersonInfoHistoryListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PersonInfoHistoryListItem> mInformationList;

    public PersonInfoHistoryListAdapter(Context appContext, List<PersonInfoHistoryListItem> personInfoHistoryList) {
        mContext = appContext;
        mInformationList = personInfoHistoryList;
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
        PersonInfoListViewHolder personal_info_holder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_person_info_history, null);
            personal_info_holder = getListViewHolder(convertView);
            convertView.setTag(personal_info_holder);
        } else {
            personal_info_holder = (PersonInfoListViewHolder) convertView.getTag();
        }

        setContentView(personal_info_holder, position);

        return convertView;
    }

    private void setContentView(
    		PersonInfoListViewHolder personal_info_holder,
            int position) {
    	
    	if (mInformationList != null && mInformationList.size() > 0) {
    		PersonInfoHistoryListItem information = mInformationList.get(position);
    		
    		// Value 0 marks a year header: the info block is hidden and the sign-in time is
    		// formatted with the pattern "yyyy年" into the year text. A value other than 0, 1 or 2
    		// matches no branch and leaves the row's views as they were last bound.
    		if (information.getPosition() == 0) {
    			
    			personal_info_holder.mRlInfo.setVisibility(View.GONE);
    			personal_info_holder.mRlYear.setVisibility(View.VISIBLE);
    			personal_info_holder.mTxtYear.setText(Utils.getStringDate("yyyy年", information.getSignInTime()));
    			
            } else if (information.getPosition() == 1) {
            	
            	// Value 1 shows an activity row with the middle-only line image visible. Both
            	// activity branches format the sign-in time with "MM-dd" for the date text and
            	// copy the activity name into the title.
            	personal_info_holder.mRlInfo.setVisibility(View.VISIBLE);
            	personal_info_holder.mImgMiddleOnly.setVisibility(View.VISIBLE);
            	personal_info_holder.mRlYear.setVisibility(View.GONE);
            	personal_info_holder.mTxtDate.setText(Utils.getStringDate("MM-dd", information.getSignInTime()));
            	personal_info_holder.mTxtTitle.setText(information.getActivityName());
            	// The type string chooses the label: null or empty gives juan_zhu, "1" and "2"
            	// both give can_jia, and "3" gives fu_li. Any other value sets no label, so the
            	// text from the view's previous use stays.
            	if (TextUtils.isEmpty(information.getType())) {
            		personal_info_holder.mTxtType.setText(R.string.juan_zhu);
            	} else if (information.getType().equals("1")) {
            		personal_info_holder.mTxtType.setText(R.string.can_jia);
            	} else if (information.getType().equals("2")) {
            		personal_info_holder.mTxtType.setText(R.string.can_jia);
            	} else if (information.getType().equals("3")) {
            		personal_info_holder.mTxtType.setText(R.string.fu_li);
            	}
            	
    		} else if (information.getPosition() == 2) {
    			
    			personal_info_holder.mRlInfo.setVisibility(View.VISIBLE);
    			// Hiding the middle-only image is the only difference from the value 1 branch. It
    			// is set explicitly because a recycled row may have had the image made visible.
    			personal_info_holder.mImgMiddleOnly.setVisibility(View.GONE);
    			personal_info_holder.mRlYear.setVisibility(View.GONE);
    			personal_info_holder.mTxtDate.setText(Utils.getStringDate("MM-dd", information.getSignInTime()));
    			personal_info_holder.mTxtTitle.setText(information.getActivityName());
    			if (TextUtils.isEmpty(information.getType())) {
            		personal_info_holder.mTxtType.setText(R.string.juan_zhu);
            	} else if (information.getType().equals("1")) {
            		personal_info_holder.mTxtType.setText(R.string.can_jia);
            	} else if (information.getType().equals("2")) {
            		personal_info_holder.mTxtType.setText(R.string.can_jia);
            	} else if (information.getType().equals("3")) {
            		personal_info_holder.mTxtType.setText(R.string.fu_li);
            	}
    		}
    	}
    }

    /**
     * Looks up every view that both layouts need in one pass, so the header branch and the
     * activity branches can share the same holder.
     */
    private PersonInfoListViewHolder getListViewHolder(View convertView) {
        PersonInfoListViewHolder personal_info_holder = new PersonInfoListViewHolder();
        personal_info_holder.mImgMiddleOnly = (ImageView) convertView.findViewById(R.id.img_redline_middle_only);
        personal_info_holder.mTxtDate = (TextView) convertView.findViewById(R.id.txt_person_info_list_date);
        personal_info_holder.mTxtType = (TextView) convertView.findViewById(R.id.txt_person_info_list_type);
        personal_info_holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_person_info_list_title);
        personal_info_holder.mRlInfo = (RelativeLayout) convertView.findViewById(R.id.rl_person_info);
        personal_info_holder.mRlYear = (RelativeLayout) convertView.findViewById(R.id.rl_person_info_header);
        personal_info_holder.mTxtYear = (TextView) convertView.findViewById(R.id.txt_person_info_year);
        return personal_info_holder;
    }
    
    public class PersonInfoListViewHolder {
    	public RelativeLayout mRlInfo;
    	public ImageView mImgMiddleOnly; // 中间唯一线
    	public TextView mTxtDate; // 日期
    	public TextView mTxtType; // 类型
    	public TextView mTxtTitle; // 标题
    	public RelativeLayout mRlYear;
    	public TextView mTxtYear; // 年
    }
}
