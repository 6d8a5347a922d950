/*
 * Shows a contribution ranking, either for one entry when the "ctbtId" extra is set or overall
 * otherwise, fetched again on every resume. Both fetch methods parse the server reply into
 * mRankingList and pass it to setRankingList, which fills three fixed slots for the top entries
 * and gives the whole list to a ListView adapter when there are more than three. Taps on a
 * top-three portrait or on a list row look up a user id in mRankingList and open
 * PersonInfoActivity, or show a popup when the id is empty. mRankingList is therefore shared by
 * the fetch callbacks and the click handlers and has to be the list that is on screen.
 */
package com.melnevan.ramcharity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.RankingListAdapter;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.RankingListItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class RankingListActivity extends TopBannerActivity implements AdapterView.OnItemClickListener {
    /**
     * Replaced as a whole by each successful fetch; both click handlers index into it by rank.
     */
    private List<RankingListItem> mRankingList;
    ImageView mImgFirstPortrait;
    TextView mTxtFirstName;
    TextView mTxtFirstContribution;

    ImageView mImgSecondPortrait;
    TextView mTxtSecondName;
    TextView mTxtSecondContribution;

    ImageView mImgThirdPortrait;
    TextView mTxtThirdName;
    TextView mTxtThirdContribution;

    ListView mLvRankingList;

    /**
     * Reassigned for each filled slot in setRankingList, so only the last downloader created stays
     * referenced.
     */
    ImageDownloader mImageDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the views are set up so the field is not null before the first reply
        // arrives.
        mRankingList = new ArrayList<>();
        setActivityView(R.layout.activity_ranking_list, R.string.title_activity_ranking_list);
        super.onCreate(savedInstanceState);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty or missing ctbtId selects the overall ranking; otherwise only that entry's
        // ranking is requested.
        String ctbtId = getIntent().getStringExtra("ctbtId");
        if (TextUtils.isEmpty(ctbtId))
            getWholeRankingList();
        else
            getSingleRankingList(ctbtId);
    }

    private void initView() {
        showLeftButton();
        setLeftButtonImage(R.drawable.back);
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImgFirstPortrait = (ImageView) findViewById(R.id.img_ranking_list_first);
        mTxtFirstName = (TextView) findViewById(R.id.txt_ranking_list_first_name);
        mTxtFirstContribution = (TextView) findViewById(R.id.txt_ranking_list_first_num);

        mImgSecondPortrait = (ImageView) findViewById(R.id.img_ranking_list_second);
        mTxtSecondName = (TextView) findViewById(R.id.txt_ranking_list_second_name);
        mTxtSecondContribution = (TextView) findViewById(R.id.txt_ranking_list_second_num);

        mImgThirdPortrait = (ImageView) findViewById(R.id.img_ranking_list_third);
        mTxtThirdName = (TextView) findViewById(R.id.txt_ranking_list_third_name);
        mTxtThirdContribution = (TextView) findViewById(R.id.txt_ranking_list_third_num);


        mLvRankingList = (ListView) findViewById(R.id.lv_ranking_list);
        mLvRankingList.setDividerHeight(0);

        // Only the row listener is set here; portrait listeners are attached in setRankingList
        // once a slot has data.
        setListener();

    }

    private void setListener() {
        mLvRankingList.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; the switch then handles only the three portrait ids
        // and ignores everything else.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_ranking_list_first:
                if (mRankingList.get(0) != null) {
                    String userId1 = mRankingList.get(0).getUserId();
                    // An empty user id gets the "user has been deleted" popup instead of a profile
                    // screen.
                    if (TextUtils.isEmpty(userId1)) {
                        showInfoPopup(getString(R.string.this_user_has_been_deleted),
                                getString(R.string.info_title));
                    } else {
                        Intent intent1 = new Intent(this, PersonInfoActivity.class);
                        intent1.putExtra("userId", userId1);
                        // Every profile launch on this screen, from a portrait or a row, passes
                        // the same type value "1".
                        intent1.putExtra("type", "1");
                        startActivity(intent1);
                    }
                }
                break;
            case R.id.img_ranking_list_second:
                if (mRankingList.get(1) != null) {
                    String userId2 = mRankingList.get(1).getUserId();
                    if (TextUtils.isEmpty(userId2)) {
                        showInfoPopup(getString(R.string.this_user_has_been_deleted),
                                getString(R.string.info_title));
                    } else {
                        Intent intent2 = new Intent(this, PersonInfoActivity.class);
                        intent2.putExtra("userId", userId2);
                        intent2.putExtra("type", "1");
                        startActivity(intent2);
                    }
                }
                break;
            case R.id.img_ranking_list_third:
                if (mRankingList.get(2) != null) {
                    String userId3 = mRankingList.get(2).getUserId();
                    if (TextUtils.isEmpty(userId3)) {
                        showInfoPopup(getString(R.string.this_user_has_been_deleted),
                                getString(R.string.info_title));
                    } else {
                        Intent intent3 = new Intent(this, PersonInfoActivity.class);
                        intent3.putExtra("userId", userId3);
                        intent3.putExtra("type", "1");
                        startActivity(intent3);
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Posts the single ctbtId to the single-ranking endpoint; reply handling is the same as in
     * getWholeRankingList.
     */
    private void getSingleRankingList(String ctbtId) {
        RequestParams params = new RequestParams();
        params.put("ctbtId", ctbtId);
        HomeClient.doPost(HomeClient.CHARITY_SINGLE_RANKINGLIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                // Outcomes: null parse result, or state 2 without a result, or any state other
                // than 0, 1 and 2, shows the server failure text; states 0 and 1 show the server's
                // message and keep the current display.
                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);

                if (tR == null)
                    RamCharityApp.toast(R.string.server_failed);
                else if (tR.state == 0) {// 失败
                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 1) {
                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 2 && tR.result != null) {
                    RamCharityApp.toast(tR.message);
                    // The parsed list replaces mRankingList before it is shown; a null parse skips
                    // setRankingList and leaves the screen as it was.
                    mRankingList = JSONArray.parseArray(tR.result, RankingListItem.class);
                    if (mRankingList != null)
                        setRankingList(mRankingList);
                } else
                    RamCharityApp.toast(R.string.server_failed);

            }
        });

    }

    /**
     * Same flow as getSingleRankingList, but posts an empty parameter set to the whole-ranking
     * endpoint.
     */
    private void getWholeRankingList() {
        RequestParams params = new RequestParams();
        HomeClient.doPost(HomeClient.CHARITY_WHOLE_RANKINGLIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);

                if (tR == null)
                    RamCharityApp.toast(R.string.server_failed);
                else if (tR.state == 0) {// 失败
                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 1) {
                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 2 && tR.result != null) {
                    RamCharityApp.toast(tR.message);
                    mRankingList = JSONArray.parseArray(tR.result, RankingListItem.class);
                    if (mRankingList != null)
                        setRankingList(mRankingList);
                } else
                    RamCharityApp.toast(R.string.server_failed);

            }
        });

    }


    /**
     * Each slot is filled only when the list reaches that rank; for example with 2 entries the
     * first and second slots get portrait, name, total, black labels and a click listener, while
     * the third slot and the list keep their layout state.
     */
    private void setRankingList(List<RankingListItem> rankingList) {
        int size = rankingList.size();
        if (size >= 1) {
            mImageDownloader = new ImageDownloader(this);
            // Each portrait is downloaded into its slot with center-crop scaling, using a new
            // downloader per slot.
            mImageDownloader.download(rankingList.get(0).getPortrait(), mImgFirstPortrait, ImageView.ScaleType.CENTER_CROP,
                    true);
            mTxtFirstName.setText(rankingList.get(0).getNickname());
            ((TextView) findViewById(R.id.txt_ranking_list_first)).setTextColor(getResources().getColor(R.color.pure_black));
            mTxtFirstName.setTextColor(getResources().getColor(R.color.pure_black));
            mTxtFirstContribution.setText(rankingList.get(0).getTotal());
            // Setting the listener here means a portrait of an empty slot does not react to taps.
            mImgFirstPortrait.setOnClickListener(this);
        }
        if (size >= 2) {
            mImageDownloader = new ImageDownloader(this);
            mImageDownloader.download(rankingList.get(1).getPortrait(), mImgSecondPortrait, ImageView.ScaleType.CENTER_CROP,
                    true);
            mTxtSecondName.setText(rankingList.get(1).getNickname());
            ((TextView) findViewById(R.id.txt_ranking_list_second)).setTextColor(getResources().getColor(R.color.pure_black));
            mTxtSecondName.setTextColor(getResources().getColor(R.color.pure_black));
            mTxtSecondContribution.setText(rankingList.get(1).getTotal());
            mImgSecondPortrait.setOnClickListener(this);
        }
        if (size >= 3) {
            mImageDownloader = new ImageDownloader(this);
            mImageDownloader.download(rankingList.get(2).getPortrait(), mImgThirdPortrait, ImageView.ScaleType.CENTER_CROP,
                    true);
            mTxtThirdName.setText(rankingList.get(2).getNickname());
            ((TextView) findViewById(R.id.txt_ranking_list_third)).setTextColor(getResources().getColor(R.color.pure_black));
            mTxtThirdName.setTextColor(getResources().getColor(R.color.pure_black));
            mTxtThirdContribution.setText(rankingList.get(2).getTotal());
            mImgThirdPortrait.setOnClickListener(this);
        }
        // With 3 or fewer entries no adapter is set, so the list below the slots stays empty.
        if (size > 3) {
            // The adapter receives the whole list; onItemClick maps row p to entry p + 3, so row 0
            // is the fourth-ranked entry.
            mLvRankingList.setAdapter(new RankingListAdapter(RankingListActivity.this, rankingList));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The offset of 3 skips the entries already shown in the fixed slots, e.g. position 2
        // reads the fifth entry.
        String userId = mRankingList.get(position + 3).getUserId();
        if (TextUtils.isEmpty(userId)) {
            showInfoPopup(getString(R.string.this_user_has_been_deleted), getString(R.string.info_title));
        } else {
            Intent intent = new Intent(RankingListActivity.this, PersonInfoActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("type", "1");
            startActivity(intent);
        }
    }
}
