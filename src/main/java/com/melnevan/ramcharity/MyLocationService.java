/*
 * Runs in the background to track the device position and publish it. Location fixes arrive in
 * MyLocationListenner, which starts a reverse geocode for province and city, stores a WGS84 copy
 * of the point and sends a local broadcast with the GotNewLocation action. Separately,
 * UploadThread posts a message every 15 seconds to handler, which uploads the stored point with
 * the user's ak, either on every tick or on every 60th tick depending on isOnForeGround.
 * onStartCommand has to run before any upload, since it copies the user id and ak from
 * MainActivity and starts the location client.
 */
package com.melnevan.ramcharity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.Utils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MyLocationService extends Service  implements OnGetGeoCoderResultListener{
    public static final String TAG = MyLocationService.class.getSimpleName();

    private static final int FIFTEEN_SEC = 15 * 1000;
    private static final int FIFTEEN_MIN = 15 * 60 * 1000;

    /**
     * Action of the local broadcast; the extras are lat and lng as doubles, plus province and city
     * when both are known.
     */
    public static final String GotNewLocation = "com.ramcharity.mylocationservice.gotnewlocation";

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null||Math.abs(location.getLatitude())<0.1||Math.abs(location.getLongitude())<0.1){
                Logger.i(TAG, "invalid location");
                return;
            }
            // The geocode result arrives later in onGetReverseGeoCodeResult, so the province and
            // city logged and broadcast below are those of an earlier fix, or null on the first
            // one.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());

            Logger.i(TAG, sb.toString() +
                            "\n" + MyLocationService.this.mProvince +
                            "\n" + MyLocationService.this.mCity);
            // Only this converted point is uploaded; the broadcast carries the unconverted
            // coordinates of the fix.
            wgsLocation = Utils.BaiduToWgs84(new LatLng(location.getLatitude(), location.getLongitude()));

            try {
                Intent intent = new Intent();
                intent.putExtra("lat", location.getLatitude());
                intent.putExtra("lng", location.getLongitude());
                if (!TextUtils.isEmpty(mProvince) && !TextUtils.isEmpty(mCity)) {
                    intent.putExtra("province", mProvince);
                    intent.putExtra("city", mCity);
                }
                intent.setAction(GotNewLocation);
                LocalBroadcastManager.getInstance(MyLocationService.this).sendBroadcast(intent);
            }catch(Exception e){
                Logger.e(TAG, null, e);
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
            Logger.i(TAG, "invalid location");
        }
    }

    private String mProvince;
    private String mCity;
    private LatLng wgsLocation;
    int count;
    /**
     * Each tick from UploadThread uploads at once in the foreground, or counts up in the
     * background; 60 ticks of 15 seconds give the 15-minute background interval.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            switch(msg.what){
                case 1:
                    if(isOnForeGround){
                        uploadCurPos();
                    }else{
                        count++;
                        Log.i(this.getClass().getName(),count+"");
                        if(count >= 60){
                            uploadCurPos();
                            count = 0;
                        }
                    }
                    break;
            }

            super.handleMessage(msg);
        };
    };
    boolean isOnForeGround = true;//为true时，保持15秒上传一次GPS信息，为false时，保持15分钟上传一次GPS。
    /**
     * Cleared in onDestroy so the UploadThread loop ends after its current sleep.
     */
    boolean isRunning = true;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocationServiceBinder();
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a failed lookup the previous province and city stay in place.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            mProvince = result.getAddressDetail().province;
            mCity = result.getAddressDetail().city;
        } else {
            RamCharityApp.toast(R.string.sorry_can_not_find_result);
        }
    }

    public class UploadThread implements Runnable{

        @Override
        public void run() {
            // Any exception, including an interrupt during sleep, is swallowed and the loop goes
            // on while isRunning is true.
            while(isRunning){
                try{
                    Thread.sleep(FIFTEEN_SEC);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }catch(Exception e){
                }
            }

        }

    }

    Thread threadUpload;

    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "onCreatStart");
        threadUpload = new Thread(new UploadThread());
        threadUpload.start();
        // Listeners are registered here; options are set and the client is started in
        // onStartCommand.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);

    }

    public void setUploadMode(boolean isRescueing){
        // Restarts the background tick count, so the next background upload comes a full 60 ticks
        // later.
        count = 0;
    }

    public void setIsOnForeGround(boolean isForeGround){
        // Changes the upload rate from the next tick on; the location client's scan interval
        // changes only when onStartCommand runs again.
        isOnForeGround = isForeGround;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void uploadCurPos() {
        // Nothing is sent until a valid fix has set wgsLocation and onStartCommand has copied a
        // non-null ak.
        if(wgsLocation != null && user_ak != null){
            RequestParams param = new RequestParams();
            param.put("lon", ""+wgsLocation.longitude);
            param.put("lat", "" + wgsLocation.latitude);
            param.put("ak", user_ak);
            Logger.i(TAG, HomeClient.base_url + "ptuser/updateLatAndLonByAk.action");
            AsyncHttpClient client = new AsyncHttpClient();
            // The response handler does nothing, so the result of the upload is not looked at.
            client.post(HomeClient.base_url + "ptuser/updateLatAndLonByAk.action", param , new AsyncHttpResponseHandler());
        }
    }

    /**
     * Static, so these values are shared by every instance and stay set after the service is
     * destroyed.
     */
    static String user_id = null;
    static String user_ak = null;

    private static String base_url ;
    private GeoCoder mSearch;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        user_id = MainActivity.user_id;
        user_ak = MainActivity.user_ak;

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // The scan interval follows isOnForeGround at the time of this call: 15 seconds in the
        // foreground, 15 minutes otherwise.
        if(isOnForeGround){
            option.setScanSpan(FIFTEEN_SEC);
        }else{
            option.setScanSpan(FIFTEEN_MIN);
        }

        // mLocClient is normally set in onCreate, so the null branch only builds it if it is
        // missing. Options are applied on every call, and start is called only when the client is
        // not already running.
        if (mLocClient == null){
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }else{
            if (mLocClient.isStarted()){
                mLocClient.setLocOption(option);
            }else{
                mLocClient.setLocOption(option);
                mLocClient.start();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy");

        // Stops the location client and the geocoder; handler may still receive one tick from
        // UploadThread before its loop ends.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        mSearch.destroy();

        isRunning = false;
        super.onDestroy();

    }


    public class LocationServiceBinder extends Binder {
        public MyLocationService getService() {
            return MyLocationService.this;
        }
    }

}
