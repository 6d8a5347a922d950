/*
 * Hosts the app's four main tabs, starts and binds the location service, and shows shared popups
 * (progress, alert, success, info, two-button) that other screens can call. onCreate restores the
 * user fields, starts push work if no bind id is stored, builds the tabs and locks all but the
 * last tab when user_power is 1 or less, then registers a local receiver and binds the location
 * service. MyLocationReceiver updates the static location fields and the message red dot from
 * local broadcasts. The setIsOnForeGround runnable waits for the binding to deliver
 * locationService, and onDestroy clears that flag. The static fields hold user and location state
 * for the rest of the app.
 */
package com.melnevan.ramcharity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.fragment.ActivityFragment;
import com.melnevan.ramcharity.fragment.CharityFragment;
import com.melnevan.ramcharity.fragment.FuliFragment;
import com.melnevan.ramcharity.fragment.MyselfFragment;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.AuthDuty;
import com.melnevan.ramcharity.ui.BaiduFragmentTabHost;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.PushUtils;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

/**
 * Several fields are public static, so the current user, location and auth list outlive this
 * instance and are read or written from elsewhere. mainActivity is set in onCreate, so it refers
 * to the latest instance created.
 */
public class MainActivity extends FragmentActivity  {
	private static final String TAG = "MainActivity";
	
	private long exitTime;	// 连续按两次退出APP
	/**
	 * Set in onCreate before the tab loop, because getTabItemView uses it to inflate each tab
	 * view.
	 */
	private LayoutInflater inflater;

	private Context mContext;
	/**
	 * Runs on the main thread because it is created in onCreate; the popup methods use it for
	 * their delayed background changes and dismissals.
	 */
	private Handler mHandler;
	BaiduFragmentTabHost mTabHost;
	/**
	 * Registered in onCreate and unregistered in onDestroy through the same LocalBroadcastManager.
	 */
	private MyLocationReceiver receiver;
	/**
	 * Local broadcast action that shows the red dot on tab 3; MyLocationReceiver handles it.
	 */
	public static final String GOT_NEW_MESSAGE = "got_new_message";
	/**
	 * Assigned only when a non-empty bind id is already stored; when push work has to be started
	 * in onCreate, it keeps its previous value.
	 */
	public static String mBaidupush_userid;
	/**
	 * Index i is both the tab tag and the index into the icon and name arrays in getTabItemView,
	 * so the three orders must stay aligned; index 3 is hard-coded as the "myself" tab in several
	 * places.
	 */
	private Class[] fragmentArray = new Class[] { ActivityFragment.class, CharityFragment.class,
			FuliFragment.class, MyselfFragment.class };
	
	// 当前用户信息
	public static int user_power;			// 权限等级，<=1 时只能使用“我的”页面
	public static boolean activityListNeedRefresh = true;
	public static LatLng myBDPoint;			// 我的定位坐标
	public static String myCity;			// 我的地理位置
	public static String myProvince;		// 我的地理位置
	/**
	 * user_ak, user_id and user_power are saved in onSaveInstanceState and restored in onCreate,
	 * because static fields are lost when the process is recreated.
	 */
	public static String user_ak;
	public static String user_name;			// 当前用户的昵称
	public static String user_id;			// 当前用户的ID
	public static long akTime;
	public static Activity mainActivity;
	public static List<AuthDuty> mAuthDutyList;
	// 定位服务
	public static MyLocationService locationService;
	/**
	 * Runs on the main thread after bindService in onCreate; until it fires, locationService stays
	 * null and the setIsOnForeGround runnable keeps polling.
	 */
	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Logger.i(TAG, "Service Disconnected: " + name);
		}
		public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
			MyLocationService.LocationServiceBinder binder = (MyLocationService.LocationServiceBinder) serviceBinder;
			locationService = binder.getService();
		}
	};
	/**
	 * Selects which manifest meta-data key ("api_key" or "api_key_test") is passed to
	 * PushManager.startWork.
	 */
	public static boolean isForPublic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		mHandler = new Handler();
		mContext = this;
		// 获取百度推送信息
		String baidupush_userid = PushUtils.getBaidu_BindUserId(getApplicationContext());
		// Restores the three user fields only on recreation; on a fresh start they keep whatever
		// values the static fields already hold.
		if(savedInstanceState != null) {
			user_power = savedInstanceState.getInt("user_power");
			user_ak = savedInstanceState.getString("user_ak");
			user_id = savedInstanceState.getString("user_id");
		}
		// If a bind id is stored, push work is not started again. Otherwise startWork is called
		// with the key chosen by isForPublic, and location-based push is enabled.
		if(!TextUtils.isEmpty(baidupush_userid)) {
			mBaidupush_userid = baidupush_userid;
		} else {
			Log.d("YYY", "before start work at " + Calendar.getInstance().getTimeInMillis());
			PushManager.startWork(getApplicationContext(),
					0, isForPublic ? PushUtils.getMetaValue(this, "api_key")
									: PushUtils.getMetaValue(this, "api_key_test"));
			Log.d("YYY", "after start work at " + Calendar.getInstance().getTimeInMillis());
			PushManager.enableLbs(getApplicationContext());
			Log.d("YYY", "after enableLbs at " + Calendar.getInstance().getTimeInMillis());
		}
		// FragmentTabHost
		inflater = LayoutInflater.from(this);
		mTabHost = (BaiduFragmentTabHost) findViewById(R.id.baidutabhost);
		// The tab host must be set up with the fragment manager and container before any addTab
		// call.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.content_frame_test);
		// Adds exactly four tabs, one per entry in fragmentArray, with tags "0" to "3".
		for (int i = 0; i < 4; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		// Loads the last saved province and city; both stay null until the receiver has stored a
		// location.
		myProvince = PrefsUtils.get("province", null);
		myCity = PrefsUtils.get("city", null);
		// With user_power 0 or 1, the code clicks tab 3 to open it and disables tabs 0 to 2, so
		// the user can only reach "myself". Higher values select tab 0 and enable all tabs.
		if(user_power <= 1) {
			mTabHost.getTabWidget().getChildAt(3).performClick();				// 跳到myselfFragment
			mTabHost.getTabWidget().getChildAt(0).setEnabled(false);
			mTabHost.getTabWidget().getChildAt(1).setEnabled(false);
			mTabHost.getTabWidget().getChildAt(2).setEnabled(false);
		} else {
			setTabSelected(0, true);											// 初始就落在activity页面
			mTabHost.getTabWidget().getChildAt(0).setEnabled(true);
			mTabHost.getTabWidget().getChildAt(1).setEnabled(true);
			mTabHost.getTabWidget().getChildAt(2).setEnabled(true);
		}
		// BroadcastFitler
		startService(new Intent(this, MyLocationService.class));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyLocationService.GotNewLocation);
		intentFilter.addAction(GOT_NEW_MESSAGE);
		receiver = new MyLocationReceiver();
		// Both location updates and new-message notices arrive through this one receiver as local
		// broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
		// BIND_ABOVE_CLIENT asks the system to treat the service as more important than this
		// activity.
		bindService(new Intent(this, MyLocationService.class), conn, Context.BIND_ABOVE_CLIENT);
		// Runs off the main thread because the runnable sleeps while it waits for
		// onServiceConnected.
		new Thread(new setIsOnForeGround()).start();
		// The auth list is requested on every creation of the activity.
		getAuthDuty();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("user_ak", user_ak);
		outState.putString("user_id", user_id);
		outState.putInt("user_power", user_power);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	    /******* 设置小红点 *******/
	    int newmessage = PrefsUtils.get("newmessage", 0);
	    View view = mTabHost.getTabWidget().getChildAt(3);
	    if(newmessage == 0) {
	    	view.findViewById(R.id.number_view).setVisibility(View.INVISIBLE);
	    } else {
	    	view.findViewById(R.id.number_view).setVisibility(View.VISIBLE);
	    }
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default back handling never runs. The menu
		// key is also consumed and does nothing.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Needs two back presses within two seconds to finish. exitTime starts at 0, so the
			// first press always shows the toast. For example, a press at t and another at t+1500
			// ms finishes the activity, while a second press at t+2500 ms shows the toast again
			// and resets the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				RamCharityApp.toast(R.string.exit_confirm);
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;

	}
	
	// 获得当前用户的认证属性
	public static void getAuthDuty() {
		// Sends an empty parameter set; only the endpoint chooses what is returned.
		RequestParams rp = new RequestParams();
		HomeClient.doPost(HomeClient.AUTH_DUTY, rp, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The reply is handled by the state field. A null parse, state 2 with a null
				// result, or any unknown state shows server_failed. States 0 and 1 only show the
				// server message. State 2 shows the message and replaces mAuthDutyList with the
				// parsed result. In every other case the list keeps its previous value, or stays
				// null.
				final APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
				if (tR == null) {
					RamCharityApp.toast(R.string.server_failed);
				} else if (tR.state == 0) {
					RamCharityApp.toast(tR.message);
				} else if (tR.state == 1) {
					RamCharityApp.toast(tR.message);
				} else if (tR.state == 2) {
					if (tR.result != null) {
						RamCharityApp.toast(tR.message);
						mAuthDutyList = JSONArray.parseArray(tR.result, AuthDuty.class);
					} else {
						RamCharityApp.toast(R.string.server_failed);
					}
				} else {
					RamCharityApp.toast(R.string.server_failed);
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	// 关闭APP
	@Override
	protected void onDestroy() {
		// The service is left started with the foreground flag off. Unbinding stops the binding
		// but not a started service.
		super.onDestroy();
		// locationService is only ever assigned in onServiceConnected, which may not have run yet.
		// The flag is cleared before startService and before the unbind that follows.
		if (locationService != null) {
			locationService.setIsOnForeGround(false);
		}
		// A start command is sent after the flag change, which gives the service an onStartCommand
		// call after the flag has been cleared.
		startService(new Intent(MainActivity.this, MyLocationService.class));
		unbindService(conn);				// unbind from the location service
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
	
	// tabItem view
    private View getTabItemView(int index) {
    	// The view is built fresh for each index and has no parent; the tab host attaches it as
    	// the tab indicator.
    	View view = inflater.inflate(R.layout.item_tabview, null);
        int[] tabIconArray = new int[] { R.drawable.tab_activity, R.drawable.tab_charity, R.drawable.tab_fuli,
        		R.drawable.tab_myself };
        int[] tabnameArray = new int[] { R.string.tab_activity, R.string.tab_charity, R.string.tab_fuli, R.string.tab_myself };
        /** myself有特殊处理 **/
        if(index == 3) {
        	// 小红点
    	    int newmessage = PrefsUtils.get("newmessage", 0);
    	    // Same red-dot rule as onResume, applied when the tab is first built; only index 3 has
    	    // it.
    	    if(newmessage == 0) {
    	    	view.findViewById(R.id.number_view).setVisibility(View.INVISIBLE);
    	    } else {
    	    	view.findViewById(R.id.number_view).setVisibility(View.VISIBLE);
    	    }
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        TextView textView = (TextView) view.findViewById(R.id.tab_item_textview);
        // Any index outside 0 to 3 would throw here; onCreate only passes 0 to 3.
        imageView.setImageResource(tabIconArray[index]);
        textView.setText(tabnameArray[index]);
        return view;
    }
   
    // 设置tab的选中状态
    private void setTabSelected(int pos, boolean bChecked) {
    	// Only changes the view's selected state; it does not switch the current tab.
    	mTabHost.getTabWidget().getChildAt(pos).setSelected(bChecked);
    }
    
	// BroadcastReceiver:注册广播
	private class MyLocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When an extra is missing, the fixed default coordinates are used. myBDPoint is
			// replaced on every location broadcast.
			if (MyLocationService.GotNewLocation.equals(action)) {
				myBDPoint = new LatLng(intent.getDoubleExtra("lat", 30.204293),
						intent.getDoubleExtra("lng", 120.204999));
				String province = intent.getStringExtra("province");
				String city = intent.getStringExtra("city");
				// Province and city are written to prefs only when the value is non-null and
				// differs from the current one. A null value leaves the old value in place instead
				// of clearing it.
				if(province != null && !province.equals(myProvince)) {
					myProvince = province;
					PrefsUtils.put("province", province);
				}
				if(city != null && !city.equals(myCity)) {
					myCity = city;
					PrefsUtils.put("city", city);
				}
			} else if (GOT_NEW_MESSAGE.equals(action)) {
				// Shows the red dot right away. Unlike onResume, this does not read the
				// "newmessage" pref.
				mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.number_view).setVisibility(View.VISIBLE);
		    	String tag = mTabHost.getCurrentTabTag();
		    	// Finds the fragment stored under the current tab's tag ("0" to "3"). The icon
		    	// only changes if the "myself" fragment is the one showing; otherwise only the dot
		    	// changes.
		    	Fragment curfrag = getSupportFragmentManager().findFragmentByTag(tag);
		    	if(curfrag instanceof MyselfFragment) {
		    		((MyselfFragment) curfrag).setLeftButtonImage(R.drawable.message_with_hint);
		    	}
				Logger.i(TAG, action);
			}
		}
	}
	
	
	// 等待定位服务绑定后，将其标记为前台运行
	private class setIsOnForeGround implements Runnable {
		@Override
		public void run() {
			// Polls once a second by starting a new thread after each sleep, until
			// onServiceConnected has set locationService. If the sleep throws, the exception is
			// swallowed and no new thread is started, so polling stops.
			if(locationService == null) {
				try{
					Thread.sleep(1000);
					new Thread(new setIsOnForeGround()).start();
				}catch (Exception e) {
					
				}
			} else {
				// Once the service is available, it is marked as running in the foreground, then
				// sent a start command, the same pattern onDestroy uses in reverse.
				locationService.setIsOnForeGround(true);
				startService(new Intent(MainActivity.this, MyLocationService.class));
			}
		}
	}
	
    /**
     * Each popup kind has its own inner dialog view and window. A window is created on first use
     * and reused; its content view is replaced on each show. The inner view is what the hide
     * method animates.
     */
    private View mSucceedView;
    private View mInfoView;
    private View mInfoTwoBtnView;
    private View mProgressView;
    private View mAlertView;
    private PopupWindow mpopupSucceedWindow;
    private PopupWindow mpopupInfoWindow;
    private PopupWindow mpopupInfoTwoBtnWindow;
    private PopupWindow mpopupAlertWindow;
    private PopupWindow mpopupProgressWindow;
    
    /**
     * Builds and shows the popup inside a post on the root view, so it runs on the main thread
     * after layout and can be requested from a background callback.
     */
    public void showProgressPopup(final String text) {
    	final Activity activity = this;
        findViewById(R.id.root_content).post(new Runnable() {
            public void run() {
            	View view = View.inflate(RamCharityApp.getContext(), R.layout.popup_progressbar, null);
            	((TextView) view.findViewById(R.id.txt_popup_progress_hint)).setText(text);
            	mProgressView = view.findViewById(R.id.rl_popup);
                if (mpopupProgressWindow == null) {
                	mpopupProgressWindow = new PopupWindow(activity);
                	mpopupProgressWindow.setAnimationStyle(R.style.FadeInOut);
                	mpopupProgressWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                	mpopupProgressWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                	mpopupProgressWindow.setBackgroundDrawable(new BitmapDrawable());
                	// Not focusable and not touchable outside, unlike the other popups; it has no
                	// dismiss handler and is closed only by hideProgressPopup.
                	mpopupProgressWindow.setFocusable(false);
                	mpopupProgressWindow.setOutsideTouchable(false);
                }
                mpopupProgressWindow.setContentView(view);
                // update() is called after showing so that the reused window applies the new
                // content at once.
                mpopupProgressWindow.showAtLocation((View) findViewById(R.id.root_content),
                        Gravity.CENTER_VERTICAL, 0, 0);
                /**强制刷新页面**/
                mpopupProgressWindow.update();
            }
        });
    }

    public void hideProgressPopup() {
        // Dismisses after a 500 ms delay. The check only needs the window and view to have been
        // created once, so a dismiss on an already hidden window is also attempted.
        findViewById(R.id.root_content).postDelayed(new Runnable() {
            public void run() {
                if (mpopupProgressWindow != null && mProgressView != null) {
					mpopupProgressWindow.dismiss();
                }
            }
        }, 500);
    }

	
	/**
	 * An empty body or title hides that text view instead of showing it blank.
	 */
	public void showAlertPopup(final String body, String title) {
        View view = View.inflate(RamCharityApp.getContext(), R.layout.popup_alert, null);
        if(TextUtils.isEmpty(body)) {
        	view.findViewById(R.id.dialog_body).setVisibility(View.GONE);
        } else {
        	((TextView) view.findViewById(R.id.dialog_body)).setText(body);
        }
        if(TextUtils.isEmpty(title)) {
        	view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        } else {
        	((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        mAlertView = view.findViewById(R.id.ll_dialog);
        // Taps anywhere on the full-screen root and taps on the confirm button both close the
        // alert.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlertPopup();
            }
        });
        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlertPopup();
            }
        });
        // A focusable window receives key events, so the back key goes to the popup while it is
        // showing.
        if (mpopupAlertWindow == null) {
        	mpopupAlertWindow = new PopupWindow(this);
        	mpopupAlertWindow.setAnimationStyle(R.style.AnimTopToBottom);
        	mpopupAlertWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        	mpopupAlertWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        	mpopupAlertWindow.setBackgroundDrawable(new BitmapDrawable());
        	mpopupAlertWindow.setFocusable(true);
        	mpopupAlertWindow.setOutsideTouchable(false);
        }
        mpopupAlertWindow.setContentView(view);
        mpopupAlertWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);
        mpopupAlertWindow.update();
        // Half a second after showing, the full-screen background turns translucent black to dim
        // the screen behind the dialog.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mpopupAlertWindow.getContentView().setBackgroundResource(R.color.alpha_black);
            }
        }, 500);
    }

    /**
     * First removes the dim background, then plays the rotate-out animation on the dialog box,
     * then dismisses the window 100 ms later.
     */
    public void hideAlertPopup() {
        if (mpopupAlertWindow != null && mAlertView != null) {
            mpopupAlertWindow.getContentView().setBackgroundResource(R.color.transparent_null);
            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_right_out);
            mAlertView.startAnimation(shakeAnim);
            mHandler.postDelayed(new Runnable() {
                public void run() {
					mpopupAlertWindow.dismiss();
                }
            }, 100);
        }
    }

	/**
	 * Same structure as showAlertPopup, but inflates the success layout and uses its own window
	 * and view fields.
	 */
	public void showSucceedPopup(final String body, String title) {
        View view = View.inflate(RamCharityApp.getContext(), R.layout.popup_succeed, null);
        if(TextUtils.isEmpty(body)) {
        	view.findViewById(R.id.dialog_body).setVisibility(View.GONE);
        } else {
        	((TextView) view.findViewById(R.id.dialog_body)).setText(body);
        }
        if(TextUtils.isEmpty(title)) {
        	view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        } else {
        	((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        mSucceedView = view.findViewById(R.id.ll_dialog);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSucceedPopup();
            }
        });
        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSucceedPopup();
            }
        });
        // The window settings are applied only on first creation; later calls reuse them and only
        // swap the content.
        if (mpopupSucceedWindow == null) {
        	mpopupSucceedWindow = new PopupWindow(this);
        	mpopupSucceedWindow.setAnimationStyle(R.style.AnimTopToBottom);
        	mpopupSucceedWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        	mpopupSucceedWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        	mpopupSucceedWindow.setBackgroundDrawable(new BitmapDrawable());
        	mpopupSucceedWindow.setFocusable(true);
        	mpopupSucceedWindow.setOutsideTouchable(false);
        }
        mpopupSucceedWindow.setContentView(view);
        mpopupSucceedWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);
        mpopupSucceedWindow.update();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mpopupSucceedWindow.getContentView().setBackgroundResource(R.color.alpha_black);
            }
        }, 500);
    }

    /**
     * Does nothing before the first showSucceedPopup, because both fields are still null.
     */
    public void hideSucceedPopup() {
        if (mpopupSucceedWindow != null && mSucceedView != null) {
            mpopupSucceedWindow.getContentView().setBackgroundResource(R.color.transparent_null);
            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_right_out);
            mSucceedView.startAnimation(shakeAnim);
            mHandler.postDelayed(new Runnable() {
                public void run() {
					mpopupSucceedWindow.dismiss();
                }
            }, 100);
        }
    }

	/**
	 * Same structure as showAlertPopup, using the info layout and its own window, so it can be
	 * open at the same time as an alert.
	 */
	public void showInfoPopup(final String body, String title) {
        View view = View.inflate(RamCharityApp.getContext(), R.layout.popup_info, null);
        if(TextUtils.isEmpty(body)) {
        	view.findViewById(R.id.dialog_body).setVisibility(View.GONE);
        } else {
        	((TextView) view.findViewById(R.id.dialog_body)).setText(body);
        }
        if(TextUtils.isEmpty(title)) {
        	view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        } else {
        	((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        mInfoView = view.findViewById(R.id.ll_dialog);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoPopup();
            }
        });
        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoPopup();
            }
        });
        // Focusable, with a transparent background drawable, so the full-screen content view
        // handles the taps that close it.
        if (mpopupInfoWindow == null) {
        	mpopupInfoWindow = new PopupWindow(this);
        	mpopupInfoWindow.setAnimationStyle(R.style.AnimTopToBottom);
        	mpopupInfoWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        	mpopupInfoWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        	mpopupInfoWindow.setBackgroundDrawable(new BitmapDrawable());
        	mpopupInfoWindow.setFocusable(true);
        	mpopupInfoWindow.setOutsideTouchable(false);
        }
        mpopupInfoWindow.setContentView(view);
        mpopupInfoWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);
        mpopupInfoWindow.update();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mpopupInfoWindow.getContentView().setBackgroundResource(R.color.alpha_black);
            }
        }, 500);
    }

    /**
     * Uses the same three steps as hideAlertPopup: clear the dim, animate out, then dismiss after
     * 100 ms.
     */
    public void hideInfoPopup() {
        if (mpopupInfoWindow != null && mInfoView != null) {
            mpopupInfoWindow.getContentView().setBackgroundResource(R.color.transparent_null);
            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_right_out);
            mInfoView.startAnimation(shakeAnim);
            mHandler.postDelayed(new Runnable() {
                public void run() {
					mpopupInfoWindow.dismiss();
                }
            }, 100);
        }
    }

	
	/**
	 * Cancel and background taps close the popup. Confirm runs only the caller's listener, so that
	 * listener must call hideInfoTwoBtnPopup if the popup should close. A null listener leaves
	 * confirm with no action.
	 */
	public void showInfoTwoBtnPopup(final String body, String title, View.OnClickListener onClickListener) {
        View view = View.inflate(RamCharityApp.getContext(), R.layout.popup_info_two_button, null);
        if(TextUtils.isEmpty(body)) {
        	view.findViewById(R.id.dialog_body).setVisibility(View.GONE);
        } else {
        	((TextView) view.findViewById(R.id.dialog_body)).setText(body);
        }
        if(TextUtils.isEmpty(title)) {
        	view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        } else {
        	((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        mInfoTwoBtnView = view.findViewById(R.id.ll_dialog);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoTwoBtnPopup();
            }
        });
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoTwoBtnPopup();
            }
        });
        // Set on the freshly inflated view, so the listener applies only to this showing.
        view.findViewById(R.id.bt_confirm).setOnClickListener(onClickListener);
        if (mpopupInfoTwoBtnWindow == null) {
        	mpopupInfoTwoBtnWindow = new PopupWindow(this);
        	mpopupInfoTwoBtnWindow.setAnimationStyle(R.style.AnimTopToBottom);
        	mpopupInfoTwoBtnWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        	mpopupInfoTwoBtnWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        	mpopupInfoTwoBtnWindow.setBackgroundDrawable(new BitmapDrawable());
        	mpopupInfoTwoBtnWindow.setFocusable(true);
        	mpopupInfoTwoBtnWindow.setOutsideTouchable(false);
        }
        mpopupInfoTwoBtnWindow.setContentView(view);
        mpopupInfoTwoBtnWindow.showAtLocation((View) findViewById(R.id.root_content),
                Gravity.CENTER_VERTICAL, 0, 0);
        mpopupInfoTwoBtnWindow.update();
        // Dims the background 500 ms after showing, as the other dialog popups do.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mpopupInfoTwoBtnWindow.getContentView().setBackgroundResource(R.color.alpha_black);
            }
        }, 500);
    }

    /**
     * Does nothing before the first showInfoTwoBtnPopup; afterwards it clears the dim, animates
     * the box out and dismisses the window 100 ms later.
     */
    public void hideInfoTwoBtnPopup() {
        if (mpopupInfoTwoBtnWindow != null && mInfoTwoBtnView != null) {
            mpopupInfoTwoBtnWindow.getContentView().setBackgroundResource(R.color.transparent_null);
            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_right_out);
            mInfoTwoBtnView.startAnimation(shakeAnim);
            mHandler.postDelayed(new Runnable() {
                public void run() {
					mpopupInfoTwoBtnWindow.dismiss();
                }
            }, 100);
        }
    }

}
