/*
 * Provides a base activity with a top navigation bar and a set of overlay popups that subclasses
 * share. A subclass calls setActivityView before super.onCreate, so that onCreate can set the
 * layout and wire the bar's left and right image and text views. Clicks on those views go through
 * onClick to onLeftButtonClick or onRightButtonClick, and then to any listener set with
 * setLeftClick or setRightClick. showShareMenu stores an id, title and body; share then hands them
 * to OnekeyShare for the chosen platform, and OneKeyShareCallback records the outcome. The
 * progress, alert, succeed, info and two-button popups each keep one lazily created PopupWindow,
 * and all of them rely on a view with id root_content in the subclass layout.
 */
package com.melnevan.ramcharity.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.RamCharityApp;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.utils.Logger;

import java.util.HashMap;

/**
 * Implements OnClickListener itself, so one handler serves all four banner side views. Subclasses
 * react either by overriding onLeftButtonClick or onRightButtonClick, or by registering listeners.
 */
public abstract class TopBannerActivity extends FragmentActivity implements OnClickListener {
    /**
     * Optional callbacks for left and right banner clicks; while one is null, clicks on that side
     * do nothing.
     */
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Resource ids set by setActivityView, where 0 means unset. With layoutResId at 0, onCreate
     * sets no content and every banner view stays null, so the show, hide and set methods below
     * would fail.
     */
    private int layoutResId = 0;
    private int titleResId = 0;
    /**
     * Fallback title text, used by initNavBar only when titleResId is 0 and this is non-null.
     */
    private String title;
    private ImageView leftImage;
    private TextView leftText;
    /**
     * Protected, unlike the other banner views, so subclasses can change the right image directly.
     */
    protected ImageView rightImage;
    private TextView rightText;
    private TextView titleText;
    private EditText searchEdt;
    /**
     * Assigned to this activity at the end of onCreate. The hide methods load their exit
     * animations with it, so they need onCreate to have run first.
     */
    private Context mContext;
    /**
     * Must be called before super.onCreate, because onCreate reads both ids only once; calling it
     * later does not change the layout already on screen.
     */
    public void setActivityView(int layoutId, int titleId) {
        this.layoutResId = layoutId;
        this.titleResId = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a layout id the subclass is expected to set its own content, and the banner is
        // not wired.
        if (layoutResId != 0) {
            setContentView(layoutResId);

            // The layout must contain a RelativeLayout with id top_banner_layout; a view of
            // another type makes the cast throw, and a missing one makes initNavBar fail.
            RelativeLayout contentView = (RelativeLayout) findViewById(R.id.top_banner_layout);

            initNavBar(contentView);
        }
        mContext = this;
    }

    /**
     * Finds the six banner views inside contentView and routes the four side views to this
     * activity's onClick. Every lookup must succeed, because the listeners are attached without
     * null checks. A title resource id wins over the title string; if neither is set, the text
     * from the layout stays.
     */
    protected void initNavBar(View contentView) {
        leftImage = (ImageView) contentView.findViewById(R.id.banner_left_button);
        leftText = (TextView) contentView.findViewById(R.id.banner_left_text);
        rightImage = (ImageView) contentView.findViewById(R.id.banner_right_button);
        rightText = (TextView)contentView.findViewById(R.id.banner_right_text);
        titleText = (TextView) contentView.findViewById(R.id.banner_title);
        searchEdt = (EditText)contentView.findViewById(R.id.top_banner_search_keywords);

        leftImage.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightText.setOnClickListener(this);

        if (titleResId != 0) {
            titleText.setText(titleResId);
        } else if (null != title){
            titleText.setText(title);
        }
    }

    /**
     * The image buttons are hidden with INVISIBLE rather than GONE, so the banner keeps their
     * space and the title does not shift.
     */
    public void showRightButton() {
        rightImage.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        rightImage.setVisibility(View.INVISIBLE);
    }

    public void hideLeftButton() {
        leftImage.setVisibility(View.INVISIBLE);
    }

    public void showLeftButton() {
        leftImage.setVisibility(View.VISIBLE);
    }

    public void showRightText(){
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * showSearch removes the title from the layout with GONE. hideSearch only makes the field
     * INVISIBLE, so the field still takes up space beside the title.
     */
    public void showSearch(){
        titleText.setVisibility(View.GONE);
        searchEdt.setVisibility(View.VISIBLE);
    }
    public void hideSearch(){
        titleText.setVisibility(View.VISIBLE);
        searchEdt.setVisibility(View.INVISIBLE);
    }
    /**
     * Returns the field's current text, which is an empty string when nothing has been typed.
     */
    public String getSearchString(){
        return searchEdt.getText().toString();
    }
    public void hideRightText(){
        rightText.setVisibility(View.INVISIBLE);
    }

    public void hideLeftText(){
        leftText.setVisibility(View.INVISIBLE);
    }

    public void showLeftText(){
        leftText.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonImage(int drawableId) {
        leftImage.setImageResource(drawableId);
    }

    public void setRightButtonImage(int drawableId) {
        rightImage.setImageResource(drawableId);
    }


    /**
     * Overloads Activity's setTitle(CharSequence) for String arguments and writes to the banner
     * instead of the window title. A call with another CharSequence type still reaches the
     * Activity version.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Overrides the resource-id version without calling super, so only the banner text changes.
     */
    @Override
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    public void setLeftText(String str){
        leftText.setText(str);
    }

    public void setLeftText(int strid){
        leftText.setText(strid);
    }

    public void setRightText(String str){
        rightText.setText(str);
    }

    public void setRightText(int strid){
        rightText.setText(strid);
    }

    /**
     * The image and the text on one side map to the same handler, so a subclass learns which side
     * was tapped, not which view; any other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.banner_left_button:
            case R.id.banner_left_text:
                onLeftButtonClick(view);
                break;
            case R.id.banner_right_button:
            case R.id.banner_right_text:
                onRightButtonClick(view);
                break;
        }
    }

    /**
     * By default this only forwards to the listener from setLeftClick. A subclass that overrides
     * it replaces that forwarding unless it calls super.
     */
    protected void onLeftButtonClick(View view) {
        if (leftClickListener != null) {
            leftClickListener.onClick(view);
        }
    }

    /**
     * Same pattern as the left side, using the listener from setRightClick.
     */
    protected void onRightButtonClick(View view) {
        if (rightClickListener != null) {
            rightClickListener.onClick(view);
        }
    }

    public void setLeftClick(View.OnClickListener l){
        leftClickListener = l;
    }
    public void setRightClick(View.OnClickListener l)
    {
        rightClickListener = l;
    }
    /**
     * Makes title taps go through onClick as well.
     */
    public void setTitltClick(){
        titleText.setOnClickListener(this);
    }

    /**
     * Platform names passed to OnekeyShare.setPlatform. share also compares against them to decide
     * how the text, title and link are set.
     */
    private String SINA_WEIBO = "SinaWeibo", WX = "Wechat", WX_MOMENTS = "WechatMoments", SMS = "ShortMessage";
    /**
     * Filled by showShareMenu and read later by share once a platform row is tapped; shareTitle
     * already carries the activity_share suffix.
     */
    private String tokenId, shareTitle, shareBody;
    /**
     * Outcome of the last share as set by OneKeyShareCallback: 1 for completed, 0 for error, and
     * -1 for canceled or not yet reported.
     */
    private int isShareSucceed = -1;
    /**
     * True once share has shown the progress popup and until onPause clears it, which tells
     * onPause there is a popup to hide.
     */
    private boolean isShowSharingProgress = false;

    @Override
    protected void onPause() {
        super.onPause();
        // hideProgressPopup delays its dismiss by 500 ms. The flag is cleared at once, so a later
        // pause does not request another hide.
        if (isShowSharingProgress) { // 离开页面时隐藏分享进度条
            hideProgressPopup();
            isShowSharingProgress = false;
        }
    }

    @Override
    protected void onDestroy() {
        // A popup still up when the screen goes would leak its window.
        for (PopupWindow popup : new PopupWindow[] { mpopupSNSWindow, mpopupProgressWindow, mpopupInfoTwoBtnWindow,
                mpopupInfoWindow, mpopupAlertWindow, mpopupSucceedWindow }) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Does nothing if any argument is null or empty, which leaves earlier share data in place.
     * Otherwise it stores the data, inflates a fresh menu on each call, and shows the menu in the
     * single share window at the bottom of root_content.
     */
    public void showShareMenu(String id, String title, String body) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title) || TextUtils.isEmpty(body))
            return;
        else {
            tokenId = id;
            // For a title "T" and an activity_share string "S", shareTitle becomes "TS"; the
            // suffix is not added to the body.
            shareTitle = title + getString(R.string.activity_share);
            shareBody = body;
        }
        View view = View.inflate(mContext, R.layout.popup_menu_share, null);
        RelativeLayout rl_weixin = (RelativeLayout) view.findViewById(R.id.rl_weixin);
        RelativeLayout rl_weixin_penyou = (RelativeLayout) view.findViewById(R.id.rl_weixin_penyou);
        RelativeLayout rl_duanxin = (RelativeLayout) view.findViewById(R.id.rl_duanxin);
        RelativeLayout rl_sina_weibo = (RelativeLayout) view.findViewById(R.id.rl_sina_weibo);
        // This row is hidden with INVISIBLE, so it keeps its slot in the menu layout, and it gets
        // no listener.
        View rl_qq_weibo = view.findViewById(R.id.rl_qq_weibo);
        rl_qq_weibo.setVisibility(View.INVISIBLE);

        Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
        rl_weixin.setOnClickListener(snsListener);
        rl_weixin_penyou.setOnClickListener(snsListener);
        rl_duanxin.setOnClickListener(snsListener);
        rl_sina_weibo.setOnClickListener(snsListener);
        bt_cancle.setOnClickListener(snsListener);
        // A tap on the dimmed area outside the rows reaches this root view and closes the menu.
        // mpopupSNSWindow is assigned below, before any click can arrive.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mpopupSNSWindow.dismiss();
            }
        });

        // Created on first use and kept afterwards, so these settings are applied once; later
        // calls only replace the content view.
        if (mpopupSNSWindow == null) {
            mpopupSNSWindow = new PopupWindow(this);

            mpopupSNSWindow.setAnimationStyle(R.style.AnimBottom);// 动画效果

            mpopupSNSWindow.setWidth(LayoutParams.MATCH_PARENT);
            mpopupSNSWindow.setHeight(LayoutParams.MATCH_PARENT);
            // The colour is ARGB black with alpha 0xC0, which is 192 of 255.
            mpopupSNSWindow.setBackgroundDrawable(new PaintDrawable(0xc0000000)); // 设置背景亮度
            mpopupSNSWindow.setFocusable(true); // 设置可以得到焦点
            mpopupSNSWindow.setOutsideTouchable(true); // 设置非popupwindow区域可触摸
        }

        mpopupSNSWindow.setContentView(view);
        // Showing a window while the activity is finishing can fail because its window token is
        // going away, so the menu is shown only while the activity is alive.
        if (!this.isFinishing()) {
            mpopupSNSWindow.showAtLocation((View) findViewById(R.id.root_content),
                    Gravity.BOTTOM, 0, 0);
            mpopupSNSWindow.update();
        }
    }

    /**
     * Each platform row starts the share and then closes the menu, while the cancel button only
     * closes it. showProgressPopup posts its work, so the progress popup appears after this
     * dismissal.
     */
    View.OnClickListener snsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_weixin_penyou:
                    share(WX_MOMENTS);
                    mpopupSNSWindow.dismiss();
                    break;
                case R.id.rl_weixin:
                    share(WX);
                    mpopupSNSWindow.dismiss();
                    break;
                case R.id.rl_duanxin:
                    share(SMS);
                    mpopupSNSWindow.dismiss();
                    break;
                case R.id.rl_sina_weibo:
                    share(SINA_WEIBO);
                    mpopupSNSWindow.dismiss();
                    break;
                case R.id.bt_cancle:
                    mpopupSNSWindow.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Shows the loading popup, builds the link from HomeClient.shareUrl and tokenId, and sets up
     * OnekeyShare for one platform before showing it. An empty tokenId only raises a toast. For
     * example, with tokenId "17" the link is shareUrl followed by "17".
     */
    private void share(String share_str) {
        if (TextUtils.isEmpty(tokenId)) {
            RamCharityApp.toast("tokenId=null");
        } else {
            // The flag is set together with the popup, so a later onPause hides it.
            showProgressPopup(this, getString(R.string.xlistview_header_hint_loading));
            isShowSharingProgress = true;

            String url = HomeClient.shareUrl + tokenId;

            OnekeyShare oks = new OnekeyShare();
            // 分享时Notification的图标和文字
            oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
            // text是分享文本，所有平台都需要这个字段
            oks.setText(shareBody + "\n" + url);
            // imageUrl是分享内容的预览图片链接
            oks.setImageUrl("http://service.charity.example/logo.png");
            // For WX and WX_MOMENTS, the text set above is replaced by the body alone, and the
            // link goes in the url field next to the title. For SINA_WEIBO and SMS, the text stays
            // as the body plus the link on a new line. Any other name keeps the default text and
            // gets no title.
            if (share_str.equals(WX) || share_str.equals(WX_MOMENTS)) {
                oks.setTitle(shareTitle);
                oks.setText(shareBody);
                oks.setUrl(url);
            }
            else if(share_str.equals(SINA_WEIBO) || share_str.equals(SMS)){
                oks.setSilent(false);
                oks.setText(shareBody + "\n" + url);
                oks.disableSSOWhenAuthorize();
            }
            // A new callback per share; it writes into this activity's isShareSucceed field.
            oks.setCallback(new OneKeyShareCallback()); //回调
            oks.setPlatform(share_str);
            // 启动分享GUI
            oks.show(this);
        }

    }
    /**
     * Records only the share outcome in isShareSucceed; none of its methods touch the progress
     * popup.
     */
    public class OneKeyShareCallback implements PlatformActionListener {
        @Override
        public void onComplete(Platform plat, int action,
                               HashMap<String, Object> res) {
            // 分享成功的回调
            Logger.i("oneKeyShare","share succeed");
            isShareSucceed = 1;
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            // 分享失败的回调
            Logger.i("oneKeyShare","share failed");
            // The error is printed to the stack trace output in addition to the log line, then
            // marked as 0.
            t.printStackTrace();
            isShareSucceed = 0;
        }

        @Override
        public void onCancel(Platform plat, int action) {
            // 取消分享的回调
            Logger.i("oneKeyShare","share canceled");
            isShareSucceed = -1;
        }
    }
    /**
     * One window per popup kind, each created on first show and reused afterwards; onDestroy
     * dismisses any that are still showing.
     */
    private PopupWindow mpopupSNSWindow;
    private PopupWindow mpopupProgressWindow;
    private PopupWindow mpopupInfoTwoBtnWindow;
    private PopupWindow mpopupInfoWindow;
    private PopupWindow mpopupAlertWindow;
    private PopupWindow mpopupSucceedWindow;
    /**
     * Inner dialog views from the latest show of each kind. The hide methods animate these views
     * and do nothing while they are null.
     */
    private View mProgressView;
    private View mInfoTwoBtnView;
    private View mInfoView;
    private View mAlertView;
    private View mSucceedView;

    // the Activity argument is not used; the popup always belongs to this activity
    public void showProgressPopup(Activity notuse, final String text) {
        // All the work is posted through root_content, so it runs on the UI thread after the
        // current message, whatever thread the caller is on. A hide posted later with a delay
        // therefore runs after this show.
        findViewById(R.id.root_content).post(new Runnable() {
            @Override
            public void run() {
                // Inflated with the application context. Each call builds a new view that replaces
                // the window content, and mProgressView is the view hideProgressPopup checks.
                View view = View.inflate(RamCharityApp.getContext(),
                        R.layout.popup_progressbar, null);
                TextView text_view = (TextView) view
                        .findViewById(R.id.txt_popup_progress_hint);
                text_view.setText(text);

                mProgressView = view.findViewById(R.id.rl_popup);

                // Unlike the other popups, this one never takes focus and ignores outside touches,
                // so key presses such as Back still reach the activity.
                if (mpopupProgressWindow == null) {
                    mpopupProgressWindow = new PopupWindow(TopBannerActivity.this);

                    mpopupProgressWindow.setAnimationStyle(R.style.FadeInOut);// 动画效果

                    mpopupProgressWindow.setWidth(LayoutParams.MATCH_PARENT);
                    mpopupProgressWindow.setHeight(LayoutParams.MATCH_PARENT);
                    mpopupProgressWindow.setBackgroundDrawable(new BitmapDrawable()); // 空白背景
                    mpopupProgressWindow.setFocusable(false); // 设置不可以得到焦点
                    mpopupProgressWindow.setOutsideTouchable(false);
                }

                mpopupProgressWindow.setContentView(view);
                mpopupProgressWindow
                        .showAtLocation((View) findViewById(R.id.root_content),
                                Gravity.CENTER_VERTICAL, 0, 0);

                if (!isFinishing()) {
                    mpopupProgressWindow.update();
                }
            }
        });
    }

    public void hideProgressPopup() { // just 0.5s
        // Because the dismiss runs 500 ms later, a show posted just before it completes first.
        // Nothing happens if the progress popup was never built.
        findViewById(R.id.root_content).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mpopupProgressWindow != null && mProgressView != null) {
                    mpopupProgressWindow.dismiss();
                }
            }
        }, 500);
    }

    // 一个按钮的确认提示窗口
    public void showAlertPopup(String str_body, String str_title) {
        // Builds a one-button alert. An empty body or title hides that field with GONE, so the
        // dialog shrinks to the text given. A tap on the backdrop or the confirm button calls
        // hideAlertPopup.
        View view = View.inflate(RamCharityApp.getContext(),
                R.layout.popup_alert, null);
        if (TextUtils.isEmpty(str_body))
            view.findViewById(R.id.dialog_body)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_body))
                    .setText(str_body);
        if (TextUtils.isEmpty(str_title))
            view.findViewById(R.id.dialog_title)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_title))
                    .setText(str_title);
        // Kept for hideAlertPopup, which animates this inner dialog view rather than the
        // full-screen root.
        mAlertView = view.findViewById(R.id.ll_dialog);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlertPopup();
            }
        });

        View confirm_button = view.findViewById(R.id.bt_confirm);
        confirm_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlertPopup();
            }
        });

        // Created once. It is focusable so Back goes to the popup; outside touches are off because
        // the full-screen content view already catches backdrop taps.
        if (mpopupAlertWindow == null) {
            mpopupAlertWindow = new PopupWindow(this);

            mpopupAlertWindow.setAnimationStyle(R.style.AnimTopToBottom);// 动画效果

            mpopupAlertWindow.setWidth(LayoutParams.MATCH_PARENT);
            mpopupAlertWindow.setHeight(LayoutParams.MATCH_PARENT);
            mpopupAlertWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupAlertWindow.setFocusable(true); // 设置可以得到焦点
            mpopupAlertWindow.setOutsideTouchable(false);
        }

        mpopupAlertWindow.setContentView(view);
        // The backdrop turns alpha_black 500 ms after the window appears and stays clear until
        // then. The dimming is scheduled only when the activity is not finishing.
        mpopupAlertWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);
        if (!this.isFinishing()) {
            mpopupAlertWindow.update();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupAlertWindow.getContentView().setBackgroundResource(R.color.alpha_black);// 设置背景亮度
                }
            }, 500);
        }
    }

    /**
     * Clears the dim backdrop at once, plays rotate_right_out on the dialog, and dismisses the
     * window 100 ms later. Returns silently if no alert was ever shown, and needs mContext, so it
     * must not run before onCreate.
     */
    public void hideAlertPopup() {
        if (mpopupAlertWindow != null && mAlertView != null) {
            mpopupAlertWindow.getContentView().setBackgroundResource(R.color.transparent_null);
            Animation shakeAnim = AnimationUtils.loadAnimation(
                    mContext, R.anim.rotate_right_out);
            mAlertView.startAnimation(shakeAnim);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupAlertWindow.dismiss();
                }
            }, 100);
        }
    }

    /**
     * Same flow as showAlertPopup, but with the popup_succeed layout, its own window and
     * mSucceedView, closed through hideSucceedPopup.
     */
    public void showSucceedPopup(String str_body, String str_title) {
        View view = View.inflate(RamCharityApp.getContext(),
                R.layout.popup_succeed, null);
        if (TextUtils.isEmpty(str_body))
            view.findViewById(R.id.dialog_body)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_body))
                    .setText(str_body);
        if (TextUtils.isEmpty(str_title))
            view.findViewById(R.id.dialog_title)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_title))
                    .setText(str_title);
        mSucceedView = view.findViewById(R.id.ll_dialog);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSucceedPopup();
            }
        });

        View confirm_button = view.findViewById(R.id.bt_confirm);
        confirm_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSucceedPopup();
            }
        });

        if (mpopupSucceedWindow == null) {
            mpopupSucceedWindow = new PopupWindow(this);

            mpopupSucceedWindow.setAnimationStyle(R.style.AnimTopToBottom);// 动画效果

            mpopupSucceedWindow.setWidth(LayoutParams.MATCH_PARENT);
            mpopupSucceedWindow.setHeight(LayoutParams.MATCH_PARENT);
            mpopupSucceedWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupSucceedWindow.setFocusable(true); // 设置可以得到焦点
            mpopupSucceedWindow.setOutsideTouchable(false);
        }

        mpopupSucceedWindow.setContentView(view);
        mpopupSucceedWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);
        if (!this.isFinishing()) {
            mpopupSucceedWindow.update();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupSucceedWindow.getContentView().setBackgroundResource(R.color.alpha_black);// 设置背景亮度
                }
            }, 500);
        }
    }

    /**
     * In this variant, click_listener handles taps on the popup's root view, and no listener is
     * set on the confirm button here. Closing is left to the listener, which can call
     * hideSucceedPopup; a null listener leaves backdrop taps without effect.
     */
    public void showSucceedPopup(String str_body, String str_title, OnClickListener click_listener) {
        View view = View.inflate(RamCharityApp.getContext(),
                R.layout.popup_succeed, null);
        if (TextUtils.isEmpty(str_body))
            view.findViewById(R.id.dialog_body)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_body))
                    .setText(str_body);
        if (TextUtils.isEmpty(str_title))
            view.findViewById(R.id.dialog_title)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_title))
                    .setText(str_title);
        mSucceedView = view.findViewById(R.id.ll_dialog);

        view.setOnClickListener(click_listener);

        if (mpopupSucceedWindow == null) {
            mpopupSucceedWindow = new PopupWindow(this);

            mpopupSucceedWindow.setAnimationStyle(R.style.AnimTopToBottom);// 动画效果

            mpopupSucceedWindow.setWidth(LayoutParams.MATCH_PARENT);
            mpopupSucceedWindow.setHeight(LayoutParams.MATCH_PARENT);
            mpopupSucceedWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupSucceedWindow.setFocusable(true); // 设置可以得到焦点
            mpopupSucceedWindow.setOutsideTouchable(false);
        }

        mpopupSucceedWindow.setContentView(view);
        mpopupSucceedWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);
        if (!this.isFinishing()) {
            mpopupSucceedWindow.update();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupSucceedWindow.getContentView().setBackgroundResource(R.color.alpha_black);// 设置背景亮度
                }
            }, 500);
        }
    }

    /**
     * Closes the succeed popup from either overload with the same 100 ms animate-then-dismiss
     * sequence as hideAlertPopup.
     */
    public void hideSucceedPopup() {
        if (mpopupSucceedWindow != null && mSucceedView != null) {
            mpopupSucceedWindow.getContentView().setBackgroundResource(R.color.transparent_null);
            Animation shakeAnim = AnimationUtils.loadAnimation(
                    mContext, R.anim.rotate_right_out);
            mSucceedView.startAnimation(shakeAnim);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupSucceedWindow.dismiss();
                }
            }, 100);
        }
    }

    // 一个button
    public void showInfoPopup(String str_body, String str_title) {
        // One-button info popup built like showAlertPopup, but from popup_info and tracked in
        // mInfoView and mpopupInfoWindow, so it never shares a window with an alert.
        View view = View.inflate(RamCharityApp.getContext(),
                R.layout.popup_info, null);
        if (TextUtils.isEmpty(str_body))
            view.findViewById(R.id.dialog_body)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_body))
                    .setText(str_body);
        if (TextUtils.isEmpty(str_title))
            view.findViewById(R.id.dialog_title)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_title))
                    .setText(str_title);
        mInfoView = view.findViewById(R.id.ll_dialog);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoPopup();
            }
        });

        View confirm_button = view.findViewById(R.id.bt_confirm);
        confirm_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoPopup();
            }
        });

        if (mpopupInfoWindow == null) {
            mpopupInfoWindow = new PopupWindow(this);

            mpopupInfoWindow.setAnimationStyle(R.style.AnimTopToBottom);// 动画效果

            mpopupInfoWindow.setWidth(LayoutParams.MATCH_PARENT);
            mpopupInfoWindow.setHeight(LayoutParams.MATCH_PARENT);
            mpopupInfoWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupInfoWindow.setFocusable(true); // 设置可以得到焦点
            mpopupInfoWindow.setOutsideTouchable(false);
        }

        mpopupInfoWindow.setContentView(view);
        mpopupInfoWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);
        if (!this.isFinishing()) {
            mpopupInfoWindow.update();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupInfoWindow.getContentView().setBackgroundResource(R.color.alpha_black);// 设置背景亮度
                }
            }, 500);
        }
    }

    /**
     * Same backdrop clear, exit animation and 100 ms delayed dismiss as hideAlertPopup, applied to
     * the info window.
     */
    public void hideInfoPopup() {
        if (mpopupInfoWindow != null && mInfoView != null) {
            mpopupInfoWindow.getContentView().setBackgroundResource(R.color.transparent_null);
            Animation shakeAnim = AnimationUtils.loadAnimation(
                    mContext, R.anim.rotate_right_out);
            mInfoView.startAnimation(shakeAnim);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupInfoWindow.dismiss();
                }
            }, 100);
        }
    }

    // 两个button
    public void showInfoTwoBtnPopup(String str_body, String str_title, OnClickListener click_listener) {
        // Two-button variant: backdrop taps and the cancel button close it through
        // hideInfoTwoBtnPopup. click_listener is attached only to the confirm button, so that
        // listener must close the popup itself if the popup should go away.
        View view = View.inflate(RamCharityApp.getContext(),
                R.layout.popup_info_two_button, null);
        if (TextUtils.isEmpty(str_body))
            view.findViewById(R.id.dialog_body)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_body))
                    .setText(str_body);
        if (TextUtils.isEmpty(str_title))
            view.findViewById(R.id.dialog_title)
                    .setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.dialog_title))
                    .setText(str_title);
        mInfoTwoBtnView = view.findViewById(R.id.ll_dialog);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoTwoBtnPopup();
            }
        });

        View cancel_button = view.findViewById(R.id.bt_cancel);
        cancel_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoTwoBtnPopup();
            }
        });

        View confirm_button = view.findViewById(R.id.bt_confirm);
        // A null click_listener leaves the confirm button without a handler.
        confirm_button.setOnClickListener(click_listener);

        if (mpopupInfoTwoBtnWindow == null) {
            mpopupInfoTwoBtnWindow = new PopupWindow(this);

            mpopupInfoTwoBtnWindow.setAnimationStyle(R.style.AnimTopToBottom);// 动画效果

            mpopupInfoTwoBtnWindow.setWidth(LayoutParams.MATCH_PARENT);
            mpopupInfoTwoBtnWindow.setHeight(LayoutParams.MATCH_PARENT);
            mpopupInfoTwoBtnWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupInfoTwoBtnWindow.setFocusable(true); // 设置可以得到焦点
            mpopupInfoTwoBtnWindow.setOutsideTouchable(false);
        }

        mpopupInfoTwoBtnWindow.setContentView(view);
        mpopupInfoTwoBtnWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);

        if (!this.isFinishing()) {
            mpopupInfoTwoBtnWindow.update();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupInfoTwoBtnWindow.getContentView().setBackgroundResource(R.color.alpha_black);// 设置背景亮度
                }
            }, 500);
        }
    }

    /**
     * Uses mInfoTwoBtnView from the latest show; the exit is the same 100 ms sequence as
     * hideAlertPopup.
     */
    public void hideInfoTwoBtnPopup() {
        if (mpopupInfoTwoBtnWindow != null && mInfoTwoBtnView != null) {
            mpopupInfoTwoBtnWindow.getContentView().setBackgroundResource(R.color.transparent_null);
            Animation shakeAnim = AnimationUtils.loadAnimation(
                    mContext, R.anim.rotate_right_out);
            mInfoTwoBtnView.startAnimation(shakeAnim);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mpopupInfoTwoBtnWindow.dismiss();
                }
            }, 100);
        }
    }
    /**
     * Created along with the activity instance and bound to the thread that constructs it,
     * normally the main thread. The delayed backdrop and dismiss steps therefore run there.
     */
    private Handler mHandler = new Handler();
}
