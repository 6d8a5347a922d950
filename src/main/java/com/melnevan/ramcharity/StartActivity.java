/*
 * Shows a two-second splash, then sends the user on through messages to one Handler: to login when
 * there is no network, to the guide on first start, and otherwise to a version check. The version
 * check retries up to three attempts, forces an update when the server's compatible build is above
 * the installed one, records whether a newer build exists, and then routes to the guide, to the
 * login screen, or to an automatic login with saved credentials. The automatic login retries
 * failed requests, stores the returned user id, key and name both in MainActivity's static fields
 * and in preferences, and opens the main screen. Baidu navigation engine set-up starts alongside
 * the splash and does not affect routing.
 */
package com.melnevan.ramcharity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.LoginResponse;
import com.melnevan.ramcharity.model.VersionResponse;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.PushUtils;
import com.melnevan.ramcharity.utils.Utils;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class StartActivity extends TopBannerActivity {

    /**
     * Message codes for the handler; every screen change and retry passes through one of these.
     */
    private static final int GO_TO_LOGINACTIVITY = 1;
    private static final int GO_TO_GUIDEACTIVITY = 2;
    private static final int LOGIN_DIRECT = 3;
    private static final int CHECK_VERSION = 4;
    private static final int GO_TO_MAINACTIVITY = 5;
    private static final int FINISH_APP = 6;


    /**
     * Splash delay in milliseconds before routing starts.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000; // 延迟2秒
    /**
     * Failed login attempts so far; reset to 0 when the limit is reached.
     */
    private int retryTime;

    /**
     * Failed version-check attempts; reset to 0 after a successful reply.
     */
    private int iRetryTimes = 0;


    private static final String TAG = StartActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // After the delay, no network goes straight to login, a first start goes to the guide, and
        // every other case checks the version first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (!Utils.IsHaveInternet(RamCharityApp.getContext())) {
                    handler.sendEmptyMessage(GO_TO_LOGINACTIVITY);
                } else {

                    // A missing FIRST_START flag counts as a first start.
                    if (PrefsUtils.getboolean(PrefsUtils.FIRST_START, true)) {

                        handler.sendEmptyMessage(GO_TO_GUIDEACTIVITY);

                    } else {

                        handler.sendEmptyMessage(CHECK_VERSION);

                    }

                }
            }

        }, SPLASH_DISPLAY_LENGHT);

        // 初始化百度导航引擎
        BaiduNaviManager.getInstance().initEngine(this, Utils.getSdcardDir(), mNaviEngineInitListener,
                new LBSAuthManagerListener() {
                    // 百度导航sdk key 验证结果
                    @Override
                    public void onAuthResult(int status, String msg) {
                        // A nonzero status means the navigation key check failed; the message from
                        // the SDK is shown in a toast.
                        if (0 != status) {
                            RamCharityApp.toast("key校验失败, " + msg);
                        }
                    }
                });
    }

    /**
     * All three engine callbacks are empty, so the engine's outcome never changes what the splash
     * does.
     */
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

        @Override
        public void engineInitSuccess() {

            // 引擎初始化成功的回调方法

        }

        @Override
        public void engineInitStart() {

            // 引擎开始初始化的回调方法

        }

        @Override
        public void engineInitFail() {

            // 引擎初始化失败的回调方法

        }
    };
    /**
     * Created on the main thread with the activity, so network callbacks post here and the screen
     * changes run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GO_TO_LOGINACTIVITY:
                    Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case GO_TO_GUIDEACTIVITY:

                    // The flag is cleared before leaving, so the guide shows only once.
                    PrefsUtils.putboolean(PrefsUtils.FIRST_START, false);

                    startActivity(new Intent(StartActivity.this, GuideActivity.class));

                    finish();

                    break;

                case LOGIN_DIRECT:
                    // Credentials arrive in the message bundle under "name" and "pwd", as packed
                    // by versionCodeCheck.
                    login(msg.getData().getString("name"), msg.getData().getString("pwd"));
                    break;

                case GO_TO_MAINACTIVITY:
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                    break;

                case CHECK_VERSION:
                    versionCodeCheck();
                    break;

                case FINISH_APP:
                    finish();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null); // a splash left early opens nothing
        super.onDestroy();
    }

    private void login(final String name, final String pwd) {

        // With no Baidu push id the login reports deviceType -1; with one it sends deviceType 3
        // and the id.
        MainActivity.mBaidupush_userid = PushUtils.getBaidu_BindUserId(getApplicationContext());

        RequestParams param = new RequestParams();

        param.put("phone", name);

        if (TextUtils.isEmpty(MainActivity.mBaidupush_userid)) {
            param.put("deviceType", "-1");
        } else {
            param.put("deviceType", "3");
            param.put("baiduUserId", MainActivity.mBaidupush_userid);
        }


        param.put("pwd", pwd);

        HomeClient.doPost(HomeClient.LOGIN, param, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);

                // A null reply and states 0 and 1 all fall back to the login screen without a
                // message.
                if (tR == null) {

                    handler.sendEmptyMessage(GO_TO_LOGINACTIVITY);

                } else if (tR.state == 0) {

                    handler.sendEmptyMessage(GO_TO_LOGINACTIVITY);

                } else if (tR.state == 1) {

                    handler.sendEmptyMessage(GO_TO_LOGINACTIVITY);

                } else if (tR.state == 2 && tR.result != null) {

                    RamCharityApp.toast(tR.message);

                    // The login payload inside result is parsed again into LoginResponse.
                    LoginResponse loginResponse = HomeClient.ParserJSON(tR.result, LoginResponse.class);

                    // 本地存储用户名和密码
                    PrefsUtils.setLoginedName(name);
                    // The credentials are saved again on success, so the next start can log in
                    // automatically.
                    PrefsUtils.setLoginedPwd(pwd);


                    // 用户identity和authkey存到缓存中
                    MainActivity.user_id = loginResponse.userId;
                    MainActivity.user_ak = loginResponse.ak;

                    MainActivity.user_power = loginResponse.power;
                    MainActivity.user_name = loginResponse.userName;
                    // The key's timestamp is the local time of this successful login.
                    MainActivity.akTime = System.currentTimeMillis();


                    // The session is also kept in preferences so it outlives the static fields.
                    PrefsUtils.put("user_ak", loginResponse.ak);
                    PrefsUtils.put("user_id", loginResponse.userId);
                    PrefsUtils.put("user_name", loginResponse.userName);
                    PrefsUtils.put("ak_time", MainActivity.akTime);

                    handler.sendEmptyMessage(GO_TO_MAINACTIVITY);

                } else {
                    RamCharityApp.toast(R.string.server_failed);
                    handler.sendEmptyMessage(GO_TO_LOGINACTIVITY);

                }


            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Checked before incrementing, so counts 0, 1 and 2 retry: up to four requests in
                // all before falling back to login.
                if (retryTime < 3) {
                    retryTime++;
                    login(name, pwd);
                } else {
                    retryTime = 0;
                    MainActivity.user_id = null;
                    MainActivity.user_ak = null;
                    Message message = new Message();
                    message.what = GO_TO_LOGINACTIVITY;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Startup version check; only its successful reply continues the routing.
     */
    private void versionCodeCheck() {

        RequestParams param = new RequestParams();

        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(HomeClient.HTTP_VERSION_CHECK, param, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {

                super.onFailure(error, content);

                // Incremented before the check: the first and second failures retry after one
                // second, the third shows the alert and closes the app two seconds later.
                iRetryTimes++;

                if (iRetryTimes < 3) {
                    handler.sendEmptyMessageDelayed(CHECK_VERSION, 1000);
                } else {
                    showAlertPopup(getString(R.string.no_internet), getString(R.string.alert_title));

                    handler.sendEmptyMessageDelayed(FINISH_APP, 2000);
                }

            }

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);


                iRetryTimes = 0;


                Logger.d(TAG, content);

                PackageManager pm = getPackageManager();

                final VersionResponse tR = JSONObject.parseObject(content, VersionResponse.class);

                if (tR != null) {

                    if (!TextUtils.isEmpty(tR.upgradeApp)) {
                        HomeClient.upgradeApp = tR.upgradeApp;
                    }

                    PackageInfo pi;
                    try {
                        pi = pm.getPackageInfo(getPackageName(), 0);

                        Logger.i(TAG, getPackageName());

                        // A compatible version above the installed build blocks startup: the
                        // popup's button opens the download address and closes this activity.
                        if (tR.compatibleVersionCode > pi.versionCode) {

                            showSucceedPopup(tR.description, "发现一个新版本,请立即更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideSucceedPopup();

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(HomeClient.upgradeApp));
                                    startActivity(intent);

                                    finish();
                                }
                            });

                        } else {

                            Message message = new Message();

                            String name = PrefsUtils.getLoginedName();
                            String pwd = PrefsUtils.getLoginedPwd();
                            boolean islock = PrefsUtils.getboolean(
                                    PrefsUtils.IS_LOCK, false); // 判断是否手势锁定

                            // Records whether a newer optional build exists; the settings screen
                            // reads this flag to show its badge.
                            if (tR.newversioncode > pi.versionCode) {
                                PrefsUtils.putboolean(PrefsUtils.NEW_VERSION_NAME, true);
                            } else {
                                PrefsUtils.putboolean(PrefsUtils.NEW_VERSION_NAME, false);

                            }

                            // First start wins over saved credentials; missing name or password or
                            // an active gesture lock sends the user to the login screen instead of
                            // auto-login.
                            if (PrefsUtils.getboolean(PrefsUtils.FIRST_START, true)) {

                                PrefsUtils.putboolean(PrefsUtils.FIRST_START, false);

                                message.what = GO_TO_GUIDEACTIVITY;

                            } else if (name == null || pwd == null || islock) {
                                message.what = GO_TO_LOGINACTIVITY;
                            } else {
                                message.what = LOGIN_DIRECT;

                                Bundle data = new Bundle();
                                data.putString("name", name);
                                data.putString("pwd", pwd);
                                message.setData(data);
                            }
                            // One message carries the chosen route; only LOGIN_DIRECT holds a data
                            // bundle.
                            handler.sendMessage(message);
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        // If the package lookup fails no message is sent, so the splash stays
                        // where it is.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}// end-class
