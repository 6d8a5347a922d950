/*
 * Shows one charity project's details and starts a donation for it. onCreate reads the "CharityId"
 * extra and binds the views; every onResume posts the detail request again, and a successful
 * response is parsed into a CharityDetail and written to the views by setCharityDetail. The
 * contribute button opens a bottom popup where the user picks a preset amount or types a whole
 * number. Confirming closes the popup and opens PayWebviewActivity with the amount and id. While
 * the popup is shown the activity window is dimmed to alpha 0.5, and the popup's dismiss listener
 * sets it back to 1.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.CharityDetail;
import com.melnevan.ramcharity.ui.ListViewForScrollView;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses title-bar buttons and progress-popup helpers that it inherits rather than defines.
 */
public class CharityDetailActivity extends TopBannerActivity{
	
	private TextView mTxtCharityTitle;
	private TextView mTxtCharitySubTitle;
	private TextView mTxtCharityTarget;
	private TextView mTxtCharityHaveRecieved;
	private TextView mTxtCharityJuankuanNum;
	private TextView mTxtCharityJuankuanYuan;
	private TextView mTxtIntro;
	private TextView mTxtRaisePublic;
	private WebView mWebDetail;
	private TextView mTxtReciept;
	private ListViewForScrollView mLvTimeMoney;
	private ProgressBar mPb;
	private ImageView mImgCharityIcon;
	private LinearLayout mllIHaveContributed;
	/**
	 * Taken from the "CharityId" intent extra and is null when that extra is absent. The detail
	 * request sends it as "ctbtId", and showContributeWindow does nothing while it is empty.
	 */
	private String charityId;
	/**
	 * Holds the last successfully parsed detail and is replaced on each successful fetch.
	 */
	private CharityDetail mCharityDetail;
	private ImageDownloader mImageDownloader;
	private Button btnContribute;
	
    private Context mContext;
    /**
     * Created on the first opening and kept for later openings; only its content view and flags
     * are set again each time.
     */
    private PopupWindow mpopupContributeWindow;
    /**
     * Root view inside the most recent popup content. hideContributePopup dismisses nothing until
     * this has been set by a first opening.
     */
    private View mContributeView;

	public String getCharityId() {
		return charityId;
	}

	public void setCharityId(String charityId) {
		this.charityId = charityId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // initView finds its widgets in this layout, so the layout must be in place before
		 // initView runs below.
		 setActivityView(R.layout.activity_charity_detail,R.string.charity_detail_title);
		super.onCreate(savedInstanceState);
		
		setCharityId(getIntent().getStringExtra("CharityId"));
		mContext = this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the totals whenever the screen returns,
		// for example after the payment or ranking screens.
		GetCharityDetail();
	}

	private void GetCharityDetail(){
		RequestParams param = new RequestParams();
		param.put("ctbtId", charityId);
		// Posting to the root view delays the progress popup until the current message finishes,
		// by which point the activity window can host a popup. onFinish hides it whether the
		// request succeeded or failed.
		findViewById(R.id.root_content).post(new Runnable() {
			
			@Override
			public void run() {
				showProgressPopup(CharityDetailActivity.this, getString(R.string.xlistview_header_hint_loading));
			}
		});
		HomeClient.doPost(HomeClient.CHARITY_DETAIL,param, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// State 2 is the only success path. A null parse result or an unknown state shows
				// the generic server failure, and states 0 and 1 show the server's own message.
				APIResult apiResult = HomeClient.ParserJSON(content, APIResult.class);
				if (apiResult == null) {
					RamCharityApp.toast(R.string.server_failed);
				}else if (apiResult.state == 0) {
					RamCharityApp.toast(apiResult.message);
				} else if (apiResult.state == 1) {
					RamCharityApp.toast(apiResult.message);
				} else if (apiResult.state == 2) {
					if(apiResult.result!=null){
						RamCharityApp.toast(apiResult.message);
						// The result field holds a JSON string that fastjson maps onto
						// CharityDetail. A null mapping leaves the views unchanged.
						mCharityDetail = JSON.parseObject(apiResult.result, CharityDetail.class);
						if(mCharityDetail!=null){
							setCharityDetail(mCharityDetail);
						}
					}else{
						RamCharityApp.toast(R.string.server_failed);
					}
				}else {
					RamCharityApp.toast(R.string.server_failed);
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// onFinish still hides the progress popup for success and failure alike.
				super.onFailure(error, content);
				RamCharityApp.toast(R.string.server_failed);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideProgressPopup();
			}
			
		});
		
	}

	private void setCharityDetail(CharityDetail charityDetail) {
		// A new downloader is made on every refresh and loads the icon with center-crop scaling.
		mImageDownloader = new ImageDownloader(mContext);
        mImageDownloader.download(charityDetail.getIcon(),mImgCharityIcon,ImageView.ScaleType.CENTER_CROP);
		
        mTxtCharityTitle.setText(charityDetail.getConName());
        
        mTxtCharitySubTitle.setText(charityDetail.getConSubName());
        
        mTxtCharityTarget.setText(charityDetail.getTargetPrice());
        
        mTxtCharityHaveRecieved.setText(charityDetail.getHasPrice());
        
        mTxtCharityJuankuanNum.setText(charityDetail.getCount());
        
        mTxtCharityJuankuanYuan.setText(charityDetail.getTotal());
        
        // Funded share in thousandths, capped at 1000 for totals over target. Example: hasPrice
        // "250" and targetPrice "1000" give 250*1000/1000 = 250. Amounts may have decimals; a
        // target of "0" shows a full bar once anything is raised, and an empty one before.
        int progress = (int) (Double.parseDouble(charityDetail.getHasPrice())*1000/Double.parseDouble(charityDetail.getTargetPrice()));
        // Anything over target is clamped here. For example, 1500 raised against 1000 gives 1500
        // before the clamp and is shown as 1000.
        if(progress>1000){
        	mPb.setProgress(1000);
        }else{
        	mPb.setProgress(progress);
        }
       
        mTxtIntro.setText(charityDetail.getIntro());
        
        mTxtRaisePublic.setText(charityDetail.getRaisedPublic());
        
        // Wraps the server's detail HTML in a div with 15px grey text. The base URL is null, and
        // the content is declared as UTF-8 HTML.
        mWebDetail.loadDataWithBaseURL(null, "<div style='font-size: 15px; color: #999999'>" + charityDetail.getDetail() + "</div>", "text/html", "utf-8", null);
        
        // Shows the receiving organisation and the feedback organisation on two lines.
        mTxtReciept.setText(charityDetail.getReceiptionOrg()+"\n"+charityDetail.getFeedbackOrg());
        
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // Expects entries separated by ";" with each entry in the form "money,time". For example,
        // "50,t1;20,t2" gives two rows: t1 with 50 and t2 with 20. Every entry needs at least one
        // comma, because index 1 is read.
        if(!TextUtils.isEmpty(charityDetail.getTimeAndMoney())){
        	mllIHaveContributed.setVisibility(View.VISIBLE);
            String[] entries = charityDetail.getTimeAndMoney().split(";");
            for (int i = 0; i < entries.length; i++) {
            	HashMap<String, Object> map = new HashMap<String, Object>();
            	String[] items = entries[i].split(",");
            	map.put("ItemTime", items[1]);
        		map.put("ItemMoney", items[0]);
                listItem.add(map);
            }
            // Split can still yield no entries, for example from ";" alone. In that case the list
            // keeps whatever adapter it had.
            if (listItem.size() > 0) {
            	Logger.i("timeandmoney", listItem.size()+listItem.toString());
                // Maps ItemTime to txt_item_time and ItemMoney to txt_item_money for each row of
                // item_time_money.
                SimpleAdapter adapter = new SimpleAdapter(this, listItem, 
                		R.layout.item_time_money, new String[] { "ItemTime","ItemMoney" }, 
                		new int[] { R.id.txt_item_time,R.id.txt_item_money });
                mLvTimeMoney.setAdapter(adapter);
            }
        }else{
        	// Hides the whole section but leaves any earlier adapter on the list.
        	mllIHaveContributed.setVisibility(View.GONE);
        }
	}

	private void initView() {
		showRightButton();
		showLeftButton();
		setRightButtonImage(R.drawable.rankinglist);
		// Opens the ranking screen for the same project, passing the id as "ctbtId".
		setRightClick(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					Intent i = new Intent(CharityDetailActivity.this,RankingListActivity.class);
					i.putExtra("ctbtId", getCharityId());
					startActivity(i);
				}
		});
				
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener(){
					
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
				
		setTitle(R.string.charity_detail_title);
		
		mImgCharityIcon = (ImageView) findViewById(R.id.img_charity_detail_header);
		mTxtCharityTitle = (TextView) findViewById(R.id.txt_charity_detail_title);
		mTxtCharitySubTitle = (TextView) findViewById(R.id.txt_charity_detail_sub_title);
		mTxtCharityTarget = (TextView) findViewById(R.id.txt_charity_detail_total);
		mTxtCharityHaveRecieved = (TextView) findViewById(R.id.txt_charity_detail_yi_chou);
		mTxtCharityJuankuanNum = (TextView) findViewById(R.id.txt_charity_detail_juankuan_num);
		mTxtCharityJuankuanYuan = (TextView) findViewById(R.id.txt_charity_detail_juankuan_yuan);
		mPb = (ProgressBar) findViewById(R.id.progressBar);
		mTxtIntro = (TextView) findViewById(R.id.txt_charity_detail_intro);
		mTxtRaisePublic = (TextView) findViewById(R.id.txt_charity_detail_raisedPublic_desc);
		mWebDetail = (WebView) findViewById(R.id.webview_charity_detail_detailedIntro_desc);
		mTxtReciept = (TextView) findViewById(R.id.txt_charity_detail_receiptionOrg_desc);
		mLvTimeMoney = (ListViewForScrollView) findViewById(R.id.lv_charity_detail_my_contribution);
		mllIHaveContributed = (LinearLayout) findViewById(R.id.ll_i_have_contributed);
		btnContribute = (Button) findViewById(R.id.btn_i_wana_contribute);
		btnContribute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContributeWindow(charityId);
			}
		});
	}
	
	private void showContributeWindow(String id) {
		// Buttons on this screen always open the popup as cancellable, so it closes on outside
		// touch or on a click on its root.
		showContributeWindow(id, true);
	}
	
	private void showContributeWindow(final String charityId,boolean isCancelable) {
		// Without an id no payment could be started, so no popup is shown.
		if (TextUtils.isEmpty(charityId))
			return;
		View view = View.inflate(CharityDetailActivity.this, R.layout.popup_contribute, null);
		final TextView txtTwenty = (TextView) view.findViewById(R.id.txt_twenty);
		final TextView txtFifty = (TextView) view.findViewById(R.id.txt_fifty);
		final TextView txtOneHundred = (TextView) view.findViewById(R.id.txt_one_hundred);
		final TextView txtFiveHundred = (TextView) view.findViewById(R.id.txt_five_hundred);
		final FrameLayout frContribute = (FrameLayout) view.findViewById(R.id.fr_edt_contribute);
		final EditText edtContribute = (EditText) view.findViewById(R.id.edt_contribute_amount);
		final EditText edtHide = (EditText) view.findViewById(R.id.edt_hide);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_pop_contribute);
		
		// One builder is cleared and refilled for each label. The span range covers only the "元"
		// character: in "20 元" that is index 3 to 4, and in "100 元" it is index 4 to 5, so it is
		// drawn grey at 12dp.
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		spannable.append("20 元");
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light_grey)), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(Utils.dp2px(mContext, 12)), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTwenty.setText(spannable);
		
		spannable.clear();
		spannable.append("50 元");
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light_grey)), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(Utils.dp2px(mContext, 12)), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtFifty.setText(spannable);
		
		spannable.clear();
		spannable.append("100 元");
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light_grey)), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(Utils.dp2px(mContext, 12)), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtOneHundred.setText(spannable);
		
		spannable.clear();
		spannable.append("500 元");
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light_grey)), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(Utils.dp2px(mContext, 12)), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtFiveHundred.setText(spannable);
		
		// 捐款金额选择事件
		View.OnClickListener selectListener = new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.txt_twenty:
						txtTwenty.setSelected(true);
						txtFifty.setSelected(false);
						txtOneHundred.setSelected(false);
						txtFiveHundred.setSelected(false);
						edtContribute.setSelected(false);
						frContribute.setSelected(false);
						// Moving focus to the hidden field takes it away from the amount field, so
						// typing cannot go on into a field that is no longer selected.
						edtHide.requestFocus();
						edtContribute.setText("");
						break;
					case R.id.txt_fifty:
						txtTwenty.setSelected(false);
						txtFifty.setSelected(true);
						txtOneHundred.setSelected(false);
						txtFiveHundred.setSelected(false);
						edtContribute.setSelected(false);
						frContribute.setSelected(false);
						edtHide.requestFocus();
						edtContribute.setText("");
						break;
					case R.id.txt_one_hundred:
						txtTwenty.setSelected(false);
						txtFifty.setSelected(false);
						txtOneHundred.setSelected(true);
						txtFiveHundred.setSelected(false);
						edtContribute.setSelected(false);
						frContribute.setSelected(false);
						edtHide.requestFocus();
						edtContribute.setText("");
						break;
					case R.id.txt_five_hundred:
						txtTwenty.setSelected(false);
						txtFifty.setSelected(false);
						txtOneHundred.setSelected(false);
						txtFiveHundred.setSelected(true);
						edtContribute.setSelected(false);
						frContribute.setSelected(false);
						edtHide.requestFocus();
						edtContribute.setText("");
						break;
					case R.id.fr_edt_contribute:
						txtTwenty.setSelected(false);
						txtFifty.setSelected(false);
						txtOneHundred.setSelected(false);
						txtFiveHundred.setSelected(false);
						frContribute.setSelected(true);
						edtContribute.setSelected(true);
						edtContribute.requestFocus();
						// Asks for the keyboard right after focusing the field, so the user can
						// type without a second tap.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(edtContribute, InputMethodManager.SHOW_IMPLICIT);
						break;
					default:
						break;
				}
			}
		};
		
		// 关闭事件
		View.OnClickListener dismissListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideContributePopup();
			}
		};
		
		// 捐款事件
		View.OnClickListener contributeListener = new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				int amount = 0;
				if (txtTwenty.isSelected()) {
					amount = 20;
				} else if (txtFifty.isSelected()) {
					amount = 50;
				} else if (txtOneHundred.isSelected()) {
					amount = 100;
				} else if (txtFiveHundred.isSelected()) {
					amount = 500;
				} else {
					if (TextUtils.isEmpty(edtContribute.getText().toString())) {
						RamCharityApp.toast(R.string.pls_choose_or_input_contribution);
						return;
					}
					// The typed text is read as a whole number, so "35" gives 35. The
					// dot-stripping watcher below has already removed any decimal points.
					amount = Integer.parseInt(edtContribute.getText().toString());
				}
				
				// Dismissing before the payment screen starts lets the dismiss listener restore
				// the window alpha.
				hideContributePopup();
				
				Intent payDonationIntent = new Intent(CharityDetailActivity.this, PayWebviewActivity.class);
				// Passes the amount as an int extra "payAmount" and the project as "ctbtId".
				payDonationIntent.putExtra("payAmount", amount);
				payDonationIntent.putExtra("ctbtId", charityId);
				startActivity(payDonationIntent);
			}
		};
		
		txtTwenty.setOnClickListener(selectListener);
		txtFifty.setOnClickListener(selectListener);
		txtOneHundred.setOnClickListener(selectListener);
		txtFiveHundred.setOnClickListener(selectListener);
		frContribute.setOnClickListener(selectListener);
		view.findViewById(R.id.img_cross).setOnClickListener(dismissListener);
		
		btnConfirm.setOnClickListener(contributeListener);

		// Only afterTextChanged acts; the other two callbacks are empty.
		edtContribute.addTextChangedListener(new TextWatcher() {
					
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
					
			@Override
			public void afterTextChanged(Editable edt) {
				// Removes the first dot. The deletion edits the text, which makes Android call
				// this method again, so each further dot is removed in turn: "1.2.3" becomes
				// "12.3" and then "123".
				if (edt.toString().contains(".")) {
					int posDot = edt.toString().indexOf(".");
					if (posDot != -1)
						edt.delete(posDot, posDot + 1);
				}
			}
		});
		
		// When cancellable, a click on the popup root that no child consumes dismisses the popup.
		mContributeView = view.findViewById(R.id.popup_contribute);
		if (isCancelable) {
			mContributeView.setFocusable(isCancelable);
			mContributeView.setFocusableInTouchMode(isCancelable);
			
			mContributeView.setOnClickListener(dismissListener);
		}
		
		// Animation, full width, wrapped height and a transparent background are set once, when
		// the window is first created.
		if (mpopupContributeWindow == null) {
			mpopupContributeWindow = new PopupWindow(this);
			mpopupContributeWindow.setAnimationStyle(R.style.BottomInBottomOut);
			mpopupContributeWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupContributeWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mpopupContributeWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		}
		// Fresh content is set on every opening. Focusability lets the amount field receive
		// keyboard input, and outside touch follows the same isCancelable flag.
		mpopupContributeWindow.setContentView(view);
		mpopupContributeWindow.setFocusable(isCancelable);
		mpopupContributeWindow.setOutsideTouchable(isCancelable);
		// 设置这个参数才能进行软键盘挤压事件
		mpopupContributeWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Shown over the root content view, centred vertically, with no offset.
		mpopupContributeWindow.showAtLocation((View) findViewById(R.id.root_content), Gravity.CENTER_VERTICAL, 0, 0);
		// The dimming is applied only while the activity is not finishing. update() then refreshes
		// the already-shown popup.
		if (!isFinishing()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes(); 
			lp.alpha = 0.5f;
			CharityDetailActivity.this.getWindow().setAttributes(lp);
			mpopupContributeWindow.update();
		}
		
		// Registered on every opening, replacing the previous listener. Any dismissal, whether by
		// button, outside touch or payment, restores full opacity.
		mpopupContributeWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				CharityDetailActivity.this.getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * 关闭捐款窗口
	 */
	private void hideContributePopup() {
		// Both must exist. Because mContributeView is set on each opening, after the first opening
		// this only depends on the popup window.
		if (mpopupContributeWindow != null && mContributeView != null) {
			mpopupContributeWindow.dismiss();
		}
	}
}
