/*
 * Runs the settings screen: it wires four setting rows and a quit button to one click switch that
 * opens the profile and about screens, checks for a newer app build, or logs out after a
 * confirmation dialog. The membership-fee row posts a validity request, and on a state-2 reply
 * parses the result and shows a bottom popup with the member's rank, remaining or overdue days and
 * yearly fee, whose pay button opens a fee web page. The popup window is built once and then
 * reused, and the activity window is dimmed while it is showing. A new-version badge is shown when
 * a flag saved by the startup version check is set.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.MyValidity;
import com.melnevan.ramcharity.model.VersionResponse;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class SettingActivity extends TopBannerActivity {

    RelativeLayout mRlMyDetailInfo; // 个人信息
    RelativeLayout mRlMyJiaofei; // 会员缴费

    RelativeLayout mRlAboutUs; // 关于我们
    RelativeLayout mRlCheckNewVersion; // 检查新版本

    private Context mContext;

    /**
     * Created on the first showMemberFeeWindow call and kept for the activity's lifetime; later
     * calls only swap its content view.
     */
    private PopupWindow mpopupMemberFeeWindow;
    /**
     * Root of the popup content from the latest showMemberFeeWindow call; hideMemberFeePopup
     * dismisses only once this has been set.
     */
    private View mMemberFeeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setActivityView(R.layout.activity_setting, R.string.action_settings);

        super.onCreate(savedInstanceState);

        mContext = this;

        // initView runs after the layout passed to setActivityView, because every view it looks up
        // comes from that layout.
        initView();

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

        mRlMyDetailInfo = (RelativeLayout) findViewById(R.id.rl_my_personal_info);
        mRlMyJiaofei = (RelativeLayout) findViewById(R.id.rl_jiao_fei);

        mRlAboutUs = (RelativeLayout) findViewById(R.id.rl_about_us);
        mRlCheckNewVersion = (RelativeLayout) findViewById(R.id.rl_check_new_version);


        // The flag is written by StartActivity's version check when the server's newest build is
        // higher than the installed one. The badge is only ever made visible here, never hidden.
        if (PrefsUtils.getboolean(PrefsUtils.NEW_VERSION_NAME, false)) {
            findViewById(R.id.new_version).setVisibility(View.VISIBLE);
        }

        setListener();
    }

    private void setListener() {
        // Each row and the quit button send clicks to this activity's onClick, which picks the
        // action by view id.
        mRlMyDetailInfo.setOnClickListener(this);
        mRlMyJiaofei.setOnClickListener(this);
        mRlAboutUs.setOnClickListener(this);
        mRlCheckNewVersion.setOnClickListener(this);
        findViewById(R.id.btn_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The ids here must match those registered in setListener; any other id falls to the
        // default branch and does nothing.
        switch (v.getId()) {

            case R.id.rl_my_personal_info:

                Intent intent = new Intent(SettingActivity.this, MyDetailInfoActivity.class);

                startActivity(intent);
                break;

            case R.id.rl_jiao_fei:

                // The validity request carries no parameters of its own; the progress popup covers
                // the call from onStart until onFinish.
                HomeClient.doPost(HomeClient.FIND_MY_VALIDITY, new RequestParams(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);

                        // A null parse result and any state other than 0, 1 or 2 both show the
                        // generic server error. States 0 and 1 only toast the server message, and
                        // only state 2 with a result goes on to the popup.
                        APIResult tR = HomeClient.ParserJSON(content, APIResult.class);

                        if (tR == null) {

                            RamCharityApp.toast(R.string.server_failed);

                        } else if (tR.state == 0) {

                            RamCharityApp.toast(tR.message);

                        } else if (tR.state == 1) {

                            RamCharityApp.toast(tR.message);

                        } else if (tR.state == 2 && tR.result != null) {

                            RamCharityApp.toast(tR.message);

                            MyValidity myValidity = JSON.parseObject(tR.result, MyValidity.class);

                            // Passing true makes the popup dismissable by touching outside it or
                            // tapping its backdrop view.
                            showMemberFeeWindow(myValidity.getDutyDesc(), myValidity.getValidityDay(), myValidity.getMemberFee(), true);
                        } else {
                            RamCharityApp.toast(R.string.server_failed);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        RamCharityApp.toast(R.string.server_failed);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // The library calls onFinish after both success and failure, so the
                        // progress popup is always removed.
                        hideProgressPopup();

                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        showProgressPopup(SettingActivity.this, getString(R.string.xlistview_header_hint_loading));
                    }
                });

                break;

            case R.id.rl_about_us:

                startActivity(new Intent(SettingActivity.this, AboutActivity.class));

                break;
            case R.id.rl_check_new_version:
                versionCodeCheck();
                break;
            case R.id.btn_quit:

                // Logout runs only from the dialog's confirm button, after the dialog is hidden.
                showInfoTwoBtnPopup(getString(R.string.pls_confirm_logout), getString(R.string.pls_confirm_title), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        hideInfoTwoBtnPopup();

                        logout();
                    }
                });
                break;

            default:
                break;

        }
    }


    /**
     * 退出登录
     */
    private void logout() {
        //退出登录
        RequestParams params = new RequestParams();
        // The logout request's reply is ignored; the local session below is cleared whatever the
        // server answers.
        HomeClient.doPost(HomeClient.LOGOUT, params, new AsyncHttpResponseHandler());
        PrefsUtils.clearLoginInfo();
        MainActivity.user_id = null;
        MainActivity.user_ak = null;

        // -1 marks no power level and no key time, matching the cleared user id and key.
        MainActivity.user_power = -1;
        MainActivity.user_name = null;
        MainActivity.akTime = -1;

        // The stored key is overwritten with an empty string in addition to clearLoginInfo.
        PrefsUtils.put("user_ak", "");

        // The login screen is started before both this activity and the main activity are
        // finished, so the user lands on login.
        startActivity(new Intent(SettingActivity.this, LoginActivity.class));

        //finish
        MainActivity.mainActivity.finish();

        finish();


    }

    /**
     * Manual version check for the settings row; unlike the startup check it never forces an
     * update and never retries.
     */
    private void versionCodeCheck() {
        RequestParams param = new RequestParams();

        // A fresh AsyncHttpClient issues a plain GET rather than going through HomeClient.doPost.
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(HomeClient.HTTP_VERSION_CHECK, param, new AsyncHttpResponseHandler() {


            @Override
            public void onFailure(Throwable error, String content) {

                super.onFailure(error, content);

                // Every failure is reported as no internet, whatever the cause.
                showAlertPopup(getString(R.string.no_internet), getString(R.string.alert_title));


            }

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                PackageManager pm = getPackageManager();

                final VersionResponse tR = JSONObject.parseObject(content, VersionResponse.class);

                if (tR != null) {

                    // An empty upgradeApp in the reply keeps the previously stored download
                    // address.
                    if (!TextUtils.isEmpty(tR.upgradeApp)) {
                        HomeClient.upgradeApp = tR.upgradeApp;
                    }

                    PackageInfo pi;
                    try {
                        pi = pm.getPackageInfo(getPackageName(), 0);

                        // The build counts as current only if neither version code exceeds the
                        // installed one. Example: installed 10, compatible 8, newest 11 gives 11 >
                        // 10, so the update dialog is shown.
                        if (tR.compatibleVersionCode <= pi.versionCode && tR.newversioncode <= pi.versionCode) {

                            showInfoPopup("当前版本是" + tR.version,
                                    getString(R.string.alreadyNewestVer));

                        } else {

                            showInfoTwoBtnPopup(tR.description, "发现一个新版本", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideInfoTwoBtnPopup();

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The download address is opened with ACTION_VIEW, after which
                                    // the settings screen closes.
                                    intent.setData(Uri.parse(HomeClient.upgradeApp));
                                    startActivity(intent);

                                    finish();
                                }
                            });

                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        // If the own package cannot be found, the failure is only logged and no
                        // dialog appears.
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 显示会费信息
     *
     * @param rank
     * @param days
     * @param yearFee
     * @param isCancelable
     */
    private void showMemberFeeWindow(String rank, float days, final float yearFee, boolean isCancelable) {
        // An empty rank shows no popup at all, even on a successful reply.
        if (TextUtils.isEmpty(rank)) {
            return;
        }

        View view = View.inflate(SettingActivity.this, R.layout.popup_member_fee, null);
        TextView txtBody = (TextView) view.findViewById(R.id.txt_body);
        TextView txtRank = (TextView) view.findViewById(R.id.txt_rank);
        TextView txtYearFee = (TextView) view.findViewById(R.id.txt_year_fee);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_pop_contribute);

        String body;

        String strDays;
        // More than 31 days uses body_a, 0 to 31 uses the plain body, and a negative value uses
        // body_b with the days made positive. Example: days = -4.6 gives body_b and "5", since
        // %.0f rounds.
        if (days > 31) {
            body = getString(R.string.popup_member_fee_body_a);

            strDays = String.format("%.0f", days);
        } else if (days >= 0) {
            body = getString(R.string.popup_member_fee_body);

            strDays = String.format("%.0f", days);
        } else {
            body = getString(R.string.popup_member_fee_body_b);

            strDays = String.format("%.0f", -days);
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(body.replace("xx", strDays));
        // The red span assumes the day number starts at character 9 of each body text, so every
        // one of the three resource strings must place "xx" at that index. Example: "12" colours
        // characters 9 and 10.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 9, strDays.length() + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtBody.setText(spannable);


        txtRank.setText(rank);
        // Shown with two decimals, e.g. 120 becomes "120.00".
        txtYearFee.setText(String.format("%.2f", yearFee));

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMemberFeePopup();
            }
        };
        View.OnClickListener payListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMemberFeePopup();

                Intent payMemberFeeIntent = new Intent(SettingActivity.this, MemberFeeWebviewActivity.class);
                // The fee is passed as a float extra under "payAmount" for the web page activity.
                payMemberFeeIntent.putExtra("payAmount", yearFee);
                startActivity(payMemberFeeIntent);
            }
        };
        view.findViewById(R.id.img_cross).setOnClickListener(dismissListener);
        btnConfirm.setOnClickListener(payListener);

        mMemberFeeView = view.findViewById(R.id.popup_contribute);
        // When cancelable, tapping the popup's backdrop view also dismisses it; otherwise only the
        // cross and pay buttons do.
        if (isCancelable) {
            mMemberFeeView.setFocusable(isCancelable);
            mMemberFeeView.setFocusableInTouchMode(isCancelable);
            mMemberFeeView.setOnClickListener(dismissListener);
        }

        // Width, height, animation and background are set only once; the transparent background is
        // needed for the slide animation.
        if (mpopupMemberFeeWindow == null) {
            mpopupMemberFeeWindow = new PopupWindow(this);

            mpopupMemberFeeWindow.setAnimationStyle(R.style.BottomInBottomOut);
            mpopupMemberFeeWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupMemberFeeWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mpopupMemberFeeWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT)); // transparent background for animation
        }

        // The content is replaced on every call, so the popup shows the newest validity data.
        mpopupMemberFeeWindow.setContentView(view);
        mpopupMemberFeeWindow.setFocusable(isCancelable);
        mpopupMemberFeeWindow.setOutsideTouchable(isCancelable);
        mpopupMemberFeeWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpopupMemberFeeWindow.showAtLocation((View) findViewById(R.id.root_content), Gravity.CENTER_VERTICAL, 0, 0);

        // Dimming is skipped while the activity is finishing; otherwise the window alpha drops to
        // 0.5 behind the popup.
        if (!isFinishing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            mpopupMemberFeeWindow.update();
        }

        // Dismissing by any route (cross, pay, backdrop or outside touch) restores full window
        // opacity.
        mpopupMemberFeeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void hideMemberFeePopup() {
        // Guards against a dismiss before the popup has been created or shown.
        if (mpopupMemberFeeWindow != null && mMemberFeeView != null) {
            mpopupMemberFeeWindow.dismiss();
        }
    }
}
