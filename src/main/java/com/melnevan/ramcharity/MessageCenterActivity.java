/*
 * Shows the user's messages in an XListView under a fixed header row that holds the latest ram
 * event. Each resume and each GOT_NEW_MESSAGE local broadcast reloads the first page and replaces
 * the list. Scrolling to the end loads the next page after the msgId stored in mTailId. A page
 * with fewer than 10 items stops further loading. The "clean" button and a long press post
 * CLEAN_MESSAGE to remove all messages or one, then reload. The receiver is registered in onCreate
 * and unregistered in onDestroy. An empty first page shows mEmptyView as an extra list header.
 */
package com.melnevan.ramcharity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.MyMessageListViewAdapter;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.MyMessageListItem;
import com.melnevan.ramcharity.model.RamLatestEvent;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageCenterActivity extends TopBannerActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener,AdapterView.OnItemLongClickListener {
	/**
	 * The adapter is built on this same list, so it is only changed in place and then redrawn with
	 * notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
	 */
	List<MyMessageListItem> mMyMessageList = new ArrayList<MyMessageListItem>();
	private View mHeaderView;
	private View mEmptyView;
	private ImageView mImgRamMessage;
	private TextView mTxtRamTime;
	private TextView mTxtRamContent;
	XListView mMyMessageListView;
	MyMessageListViewAdapter mMyMessageListViewAdapter;
	/**
	 * msgId of the last loaded message, used as the cursor for load-more. It stays null until a
	 * non-empty page arrives and keeps its old value after an empty reload.
	 */
	private String mTailId;
	private LayoutInflater mInflater;
	/**
	 * Whether load-more may ask the server again. It is reset after each successful page by
	 * comparing the page size with 10.
	 */
	private boolean isMore = true;
	private MyMessageReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_message_center, R.string.message);
		super.onCreate(savedInstanceState);
		
		initView();
		
		// Location broadcasts reach the receiver as well, but onReceive acts only on
		// GOT_NEW_MESSAGE.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(MyLocationService.GotNewLocation);
		intentFilter.addAction(MainActivity.GOT_NEW_MESSAGE);

		receiver = new MyMessageReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				intentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the first page, dropping any pages that load-more had added.
		getMyMessage("0");
		getRamLastMessage();
	}
	
	private void getRamLastMessage() {
		RequestParams params = new RequestParams();
		
		HomeClient.doPost(HomeClient.RAM_LAST_MESSAGE, params,
				new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);

                        APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
                        if (tR == null) {
                            RamCharityApp.toast(R.string.server_failed);
                            return;
                        }
                        // State 2 is the only case that carries data. States 0 and 1 only show the
                        // server message, and any other state shows server_failed.
                        if (tR.state == 0) {
                            RamCharityApp.toast(tR.message);

                        } else if (tR.state == 1) {

                            RamCharityApp.toast(tR.message);
                        } else if (tR.state == 2) {

                            if (tR.result == null) {
                                RamCharityApp.toast(R.string.server_failed);
                                return;
                            }
                            RamCharityApp.toast(tR.message);
                            // The result string is parsed as a RamLatestEvent, whose title and
                            // time fill the header row.
                            SetRamLatestInfo(JSON.parseObject(tR.result, RamLatestEvent.class));
                        } else {
                            RamCharityApp.toast(R.string.server_failed);
                        }
                    }
                }
        );
	}
	
	private void SetRamLatestInfo(RamLatestEvent latestEvent) {
		mTxtRamContent.setText(latestEvent.getTitle());
		mTxtRamTime.setText(Utils.getStringDate("MM-dd HH:mm", latestEvent.getEventTime()));
	}

	/**
	 * "1" appends the page after mTailId; any other value, "0" in every call here, reloads from
	 * the start with no parameters and replaces the list.
	 */
	private void getMyMessage(final String upOrDown) {
		RequestParams params = new RequestParams();
		final boolean isDown = upOrDown.equals("1");
		if (isDown) {
			params.put("upOrDown", upOrDown);
			params.put("msgId", mTailId);
		}
		HomeClient.doPost(HomeClient.MY_MESSAGE_LIST, params,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						APIResult tR = HomeClient.ParserJSON(content,
				                APIResult.class);
		                    if (tR == null) {
		                    	RamCharityApp.toast(R.string.server_failed);
		                        return;
		                    }
		                    if (tR.state == 0) {
		                    	RamCharityApp.toast(tR.message);
		                    
		                    } else if (tR.state == 1) {
		                    	RamCharityApp.toast(tR.message);
		                    } else if (tR.state == 2) {
		                        
		                        if (tR.result == null) {
		                            // Unlike the other paths, a missing result is ignored without
		                            // a toast.
		                            return;
		                        }
		                        RamCharityApp.toast(tR.message);
		                        final List<MyMessageListItem> tempList = JSONArray.parseArray(tR.result, MyMessageListItem.class);
		                        // A page of fewer than 10 items marks the end; a full first page
		                        // allows load-more again.
		                        isMore = tempList.size() >= 10;
		                        
		    					// Load-more appends even an empty page; isMore, already false in
		    					// that case, stops further requests.
		    					if (isDown) {

		    						for (MyMessageListItem item : tempList) {
		    							mMyMessageList.add(item);
		    							
		    						}
		    					} else {
		    						mMyMessageList.clear();

		    						if (tempList.size() == 0) {
		    							// With mHeaderView added in initView, a count below 3 is
		    							// taken to mean mEmptyView is not yet a header. The check
		    							// stops it from being added twice on repeated empty
		    							// reloads, and load-more is turned off while nothing is
		    							// shown.
		    							if (mMyMessageListView.getHeaderViewsCount() < 3) {
		    								mMyMessageListView.addHeaderView(mEmptyView);
		    								mMyMessageListView.setPullLoadEnable(false);
		    							}
		    						} else {
		    							// A non-empty reload removes the empty view again and
		    							// turns load-more back on.
		    							if (mMyMessageListView.getHeaderViewsCount() >= 3) {
		    								mMyMessageListView.removeHeaderView(mEmptyView);
		    								mMyMessageListView.setPullLoadEnable(true);
		    							}
		    							for (MyMessageListItem item : tempList) {
		    								mMyMessageList.add(item);
		    								
		    							}
		    						}

		    					}
		    					// The cursor is taken from the last item after both append and
		    					// replace, so the next load-more continues after it.
		    					if (mMyMessageList.size() != 0) {
		    						mTailId = mMyMessageList.get(mMyMessageList.size() - 1).getMsgId();
		    					
		    					}
		    					mMyMessageListViewAdapter.notifyDataSetChanged();
		                    }
						
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						stopLoad();
						hideProgressPopup();
						if (!isDown) {//如果是刷新，则清除红点
							// onFinish runs after success and after failure, so any first-page
							// load, even a failed one, resets the "newmessage" count.
							PrefsUtils.put("newmessage", 0);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						
						// Any Throwable from showing the popup is only printed, so the request
						// still goes ahead without it.
						try {
							showProgressPopup(MessageCenterActivity.this, getString(R.string.xlistview_header_hint_loading));
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
						
					}

				});

	}
	
	
    private void initView() {
		//for top banner.
    	showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			MessageCenterActivity.this.finish();
			}
		});
		setTitltClick();
		
		showRightText();
		setRightText(R.string.clean);
		setRightClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageCenterActivity.this.showInfoTwoBtnPopup(getString(R.string.pls_confirm_clean_all), getString(R.string.clean_message), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MessageCenterActivity.this.hideInfoTwoBtnPopup();
						RequestParams params = new RequestParams();
						// Type "2" is sent for the clean-all confirmation. The list reloads only
						// on success; a failure leaves it unchanged and shows nothing.
						params.put("type", "2");
						HomeClient.doPost(HomeClient.CLEAN_MESSAGE, params, new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								getMyMessage("0");
							}
							
							
							
						});
					}
				});
				
			}
		});
		
		if (mInflater == null){
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// Both views are inflated without a parent because they are only ever added as list
		// headers.
		mHeaderView = mInflater.inflate(R.layout.component_header_activity_message_center_xlist, null);
		mEmptyView = mInflater.inflate(R.layout.component_empty, null);
		
		mImgRamMessage = (ImageView) mHeaderView.findViewById(R.id.img_ram_message_list_avatar);
		mTxtRamContent = (TextView) mHeaderView.findViewById(R.id.txt_message_content);
		mTxtRamTime = (TextView) mHeaderView.findViewById(R.id.txt_message_time);
		
		mMyMessageListView = (XListView) findViewById(R.id.lv_my_message);
		// This header is added before setAdapter and is counted in the header-count checks in
		// getMyMessage.
		mMyMessageListView.addHeaderView(mHeaderView);
		
		mMyMessageListViewAdapter = new MyMessageListViewAdapter(this, mMyMessageList);
		mMyMessageListView.setAdapter(mMyMessageListViewAdapter);
		mMyMessageListView.setOnItemClickListener(this);
		mMyMessageListView.setOnItemLongClickListener(this);
		mMyMessageListView.setPullRefreshEnable(false);
		mMyMessageListView.setPullLoadEnable(true);
		mMyMessageListView.setXListViewListener(this);
		mMyMessageListView.setHeaderDividersEnabled(false);
		
		// Header taps reach onClick below, which opens RamMessageActivity when the clicked view's
		// id is rl_ram_item.
		mHeaderView.setOnClickListener(this);

	}

	@Override
	public void onRefresh() {
		getMyMessage("0");
		
	}

	@Override
	public void onLoadMore() {
		// When the last page was short, only the loading indicator is stopped and no request is
		// sent.
		if(isMore){
			getMyMessage("1");
		}else{
			stopLoad();
		}
		
	}
	
	/**
	 * Called from onFinish and from onLoadMore. It ends both the refresh and the load-more
	 * indicators and stamps the current time as yyyy-MM-dd HH:mm:ss.
	 */
	private void stopLoad() {
		mMyMessageListView.stopRefresh();
		mMyMessageListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mMyMessageListView.setRefreshTime(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Views added with addHeaderView(View) carry null data, so taps on the banner row or the
		// empty view are skipped here.
		if (parent.getAdapter().getItem(position)!=null) {
			MyMessageListItem item = (MyMessageListItem) parent.getAdapter().getItem(position);
			// Type "1" opens the sender's profile, or reports a deleted user when optId is empty.
			// Types "4" and "5" show the content in a popup titled with optName, types "2" and "3"
			// open the activity with id optId, and other types do nothing.
			if (item.getMsgType().equals("1")) {
				if (TextUtils.isEmpty(item.getOptId())) {
					showInfoPopup(getString(R.string.this_user_has_been_deleted), getString(R.string.info_title));
				}else {
					Intent intent = new Intent(this, PersonInfoActivity.class);
					intent.putExtra("userId", item.getOptId());
					intent.putExtra("type", "3");
					startActivity(intent);
				}
			}else if (item.getMsgType().equals("5")||item.getMsgType().equals("4")) {
				showInfoPopup(item.getMsgContent(), item.getOptName());
			}else if (item.getMsgType().equals("3")||item.getMsgType().equals("2")) {
				Intent intent = new Intent(this, ActivityDetailActivity.class);
				intent.putExtra("ActivityId", item.getOptId());
				startActivity(intent);
			}
			
		}
		
	}
	
	
	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent.getAdapter().getItem(position)!=null) {
			final MyMessageListItem item = (MyMessageListItem) parent.getAdapter().getItem(position);
			showInfoTwoBtnPopup(getString(R.string.pls_confirm_clean_this_message), getString(R.string.clean_message), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MessageCenterActivity.this.hideInfoTwoBtnPopup();
					RequestParams params = new RequestParams();
					params.put("type", "1");
					// The message's msgId is sent under the name msgUserId, together with type "1"
					// for a single message.
					params.put("msgUserId", item.getMsgId());
					
					HomeClient.doPost(HomeClient.CLEAN_MESSAGE, params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							getMyMessage("0");
						}
					});
				}
			});
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// banner_title scrolls back to the top; setTitltClick in initView is assumed to route
		// title taps here.
		switch(v.getId()){
		case R.id.rl_ram_item:
			Intent ramMessage = new Intent(MessageCenterActivity.this, RamMessageActivity.class);
			startActivity(ramMessage);
			break;
		case R.id.banner_title:
			mMyMessageListView.smoothScrollToPosition(0);
			break;
		
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the local broadcast manager holds no reference
		// to the finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private class MyMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MainActivity.GOT_NEW_MESSAGE.equals(action)) {
				getMyMessage("0");
			}
		}
	}
}
