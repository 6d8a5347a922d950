/*
 * Fills a ranking list with the entries after the top three, showing each one's rank, nickname,
 * total and portrait. The constructor keeps only the sub-list that starts at index 3. getView then
 * reuses or inflates item_ranking_list, keeps four views in a RankingListViewHolder as the row
 * tag, and setContentView binds the entry at that position. Row positions therefore start at the
 * fourth ranking entry.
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
import com.melnevan.ramcharity.model.RankingListItem;

import java.util.ArrayList;
import java.util.List;

public class RankingListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so with three or fewer entries the adapter reports zero rows
     * instead of holding a null list.
     */
    List<RankingListItem> mAdapterList = new ArrayList<RankingListItem>();
    Context mContext;
    private LayoutInflater mLayoutInflater;
    private ImageDownloader mImageDownloader;
    public RankingListAdapter(Context appContext, List<RankingListItem> rankingList) {
    	mContext = appContext;
    	// the first three entries are shown elsewhere; the list holds the rest
    	if (rankingList.size() > 3) {
    		// subList returns a view backed by rankingList, not a copy. With 10 entries it covers
    		// indexes 3 to 9, giving 7 rows in which row 0 is the fourth entry.
    		mAdapterList = rankingList.subList(3, rankingList.size());
    	}
    	 if (mLayoutInflater == null) {
             mLayoutInflater = (LayoutInflater) appContext
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         }
    }

    @Override
    public int getCount() {
        return mAdapterList != null ? mAdapterList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAdapterList != null ? mAdapterList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankingListViewHolder ranking_list_holder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_ranking_list, null);
            ranking_list_holder = getListViewHolder(convertView);
            convertView.setTag(ranking_list_holder);
        } else {
            ranking_list_holder = (RankingListViewHolder) convertView.getTag();
        }

        setContentView(ranking_list_holder, position);

        return convertView;
    }

    private void setContentView(RankingListViewHolder ranking_list_holder,
            int position) {
    	if (mAdapterList != null && mAdapterList.size() > 0) {
    		RankingListItem information = mAdapterList.get(position);
            // The rank comes from the entry's own rownum rather than the row position; a rownum of
            // 4 gives "#4".
            ranking_list_holder.mTextRank.setText("#" + information.getRownum());
            ranking_list_holder.mName.setText(information.getNickname());
            ranking_list_holder.mNum.setText(information.getTotal());
            
            // A new downloader is created on each bind and replaces the field's previous one. The
            // portrait is loaded and cropped to fill mImagePortrait.
            mImageDownloader = new ImageDownloader(mContext);
            mImageDownloader.download(information.getPortrait(), ranking_list_holder.mImagePortrait, ImageView.ScaleType.CENTER_CROP, true);
        }
    }

    private RankingListViewHolder getListViewHolder(View convertView) {
        RankingListViewHolder ranking_list_holder = new RankingListViewHolder();
        ranking_list_holder.mTextRank = (TextView) convertView.findViewById(R.id.txt_ranking_list_item_rank);
        ranking_list_holder.mImagePortrait = (ImageView) convertView.findViewById(R.id.img_ranking_list_item_portrait);
        ranking_list_holder.mName = (TextView) convertView.findViewById(R.id.txt_ranking_list_item_name);
        ranking_list_holder.mNum = (TextView) convertView.findViewById(R.id.txt_ranking_list_item_num);
        return ranking_list_holder;
    }

    public class RankingListViewHolder {
    	public TextView mTextRank;
    	public ImageView mImagePortrait;
    	public TextView mName;
    	public TextView mNum;
    }
}
