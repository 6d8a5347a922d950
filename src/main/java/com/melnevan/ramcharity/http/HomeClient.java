/*
 * Builds every server address the app uses and sends its HTTP calls through one shared
 * asynchronous client. The static block picks each address from MainActivity.isForPublic, then
 * passes it through onHost so a ramcharity.host system property can replace scheme, host and port
 * while keeping the path. doGet and doPost join base_url with a relative endpoint constant and
 * attach the user key as ak. uploadPic posts a file to a separate upload address. Replies go to
 * the caller's handler, and ParserJSON maps their JSON onto model classes.
 */
package com.melnevan.ramcharity.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melnevan.ramcharity.MainActivity;
import com.melnevan.ramcharity.RamCharityApp;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class HomeClient {

	private static String TAG = HomeClient.class.getSimpleName();
	/**
	 * Paths are relative and are appended to base_url, which ends in a slash, so none of them may
	 * start with one.
	 */
	public static final String FIRST_LOGIN = "login/firstLogin.action";
	public static final String LOGIN = "login/userLogin.action";
	public static final String GREET = "message/greet.action";
	public static final String COMMENT_LIST = "comment/findCommentPageList.action";
	public static final String SEND_COMMENT = "comment/saveComment.action";
	public static final String CLEAN_MESSAGE = "message/deleteMessageUser.action";
	public static final String SAVE_ACTIVITY = "activity/saveActivity.action";
	public static final String SIGNIN_ACTIVITY = "activity/updateSignInActivity.action";
	public static final String ACTIVITY_LIST = "activity/findActivityPageList.action";

	public static final String PAY_DONATION = "payDonation/alipay.action";
	public static final String PAY_MEMBER_FEE = "payMembership/alipay.action";

	public static final String MY_ACTIVITY_LIST = "activity/findMyActivityPageList.action";
	public static final String MY_MESSAGE_LIST = "message/findMessagePageList.action";
	public static final String RAM_MESSAGE_LIST = "timeline/findEventPageList.action";
	public static final String RAM_LAST_MESSAGE = "timeline/findLatestEvent.action";
	public static final String PARTNER_LIST = "activity/findActivityUserPageList.action";
	public static final String FIVE_AVATAR = "activity/findUserByActivityIdTopFive.action";
	public static final String MY_MIX_PAGELIST = "ptuser/findMyMixPageList.action";
	public static final String VERIFY_CODE = "login/verifyCode.action";

	public static final String MY_INFO = "ptuser/findUserInfoByak.action";// 个人信息
	/**
	 * Not final, unlike its neighbours, so other code can reassign it.
	 */
	public static String UPDATE_PUSHINFO = "login/updatePushInfo.action";
	public static final String CHANGE_PWD = "ptuser/updatePassword.action";
	public static final String FORGET_PWD = "login/updatePassword.action"; // 忘记密码
	public static final String CHANGE_SIGNATURE = "ptuser/updateSignature.action";
	public static final String CHANGE_PHONE = "ptuser/updatePhone.action";
	public static final String FIND_MY_VALIDITY = "ptuser/findMineValidity.action"; // 查询我的余额/等级
	public static final String MY_JUNIOR_LIST = "ptuser/findJuniorByAk.action"; // 我的部属列表
	public static final String MY_PREDECESSOR_LIST = "ptuser/findPredecessorByAk.action"; // 我的前辈列表
	public static final String MY_CHARITY_LIST = "contribution/findMyContributionsByAk.action"; // 我的捐助列表
	public static final String MY_DETAIL_INFOMATION = "ptuser/findByPrimaryKey.action"; // 个人详细资料

	public static final String PERSON_INFO = "ptuser/findDetailPtUser.action";
	public static final String PERSON_INFO_HISTORY_LIST = "ptuser/findActivityAndContributionByUserId.action";

	public static final String CHARITY_TOP_VIEW = "contribution/findCtbtTops.action";
	public static final String CHARITY_LIST_ORDER_CONTRIBUTION_NUM = "contribution/findPageListOrderByContributeNum.action";
	public static final String CHARITY_LIST_ORDER_TIME = "contribution/findPageListOrderByTime.action";
	public static final String CHARITY_WHOLE_RANKINGLIST = "contribution/findMostGeneralContribution.action";
	public static final String CHARITY_SINGLE_RANKINGLIST = "contribution/findMostGeneralSingleContribution.action";
	public static final String MY_NEARBY_LIST = "ptuser/findNearlyPtUsers.action";
	public static final String CHARITY_DETAIL = "contribution/findDetailCoutribution.action"; // 捐助-详细信息
	public static final String UPLOAD_MY_AVATAR = "ptuser/updatePortraitByAk.action"; // 修改头像

	public static final String ACTIVITY_DETAIL = "activity/findActivityInfoById.action";
	public static final String CONTACTS_LIST = "ptuser/findAddressList.action";
	public static final String JOIN_ACTIVITY = "activity/saveJoinActivity.action";

	public static String HTTP_VERSION_CHECK;
	public static final String AUTH_DUTY = "ptuser/findUserDutyByAk.action";

	public static final String LOGOUT = "login/logout.action";

	/**
	 * One client serves every request and is returned by getClient, so a setting changed there
	 * affects all calls.
	 */
	private static AsyncHttpClient client;
	private static String host; // scheme and host[:port] that replace those of the URLs below when set
	public static String base_url;
	public static String img_service, upgradeApp, img_service_small, shareUrl;

	static {
		// Read first because onHost below consults host. When the property is unset, host stays
		// null and every address keeps its built-in scheme and host.
		host = System.getProperty("ramcharity.host"); // e.g. http://127.0.0.1:8090
		base_url = MainActivity.isForPublic ? "https://service.app.example/appservice/"
				: "https://203.0.113.10:8090/appservice/";
		img_service = MainActivity.isForPublic ? "http://service.app.example/imgService"
				: "http://img.test.vendor.example";
		img_service_small = MainActivity.isForPublic ? "http://service.app.example/imgService/small"
				: "http://img.test.vendor.example/small";
		HTTP_VERSION_CHECK = MainActivity.isForPublic ? "http://service.app.example/android_app.html"
				: "http://service.app.example/android_app.html";
		upgradeApp = MainActivity.isForPublic ? "http://service.app.example/app.apk"
				: "http://service.app.example/app.apk";
		shareUrl = MainActivity.isForPublic ? "http://service.app.example/appservice/html/active.html?id="
				: "http://dev.vendor.example:9090/appservice/html/active.html?id=";
		base_url = onHost(base_url);
		img_service = onHost(img_service);
		img_service_small = onHost(img_service_small);
		HTTP_VERSION_CHECK = onHost(HTTP_VERSION_CHECK);
		upgradeApp = onHost(upgradeApp);
		shareUrl = onHost(shareUrl);

		client = new AsyncHttpClient();
		// Value in milliseconds, so 15 seconds.
		client.setTimeout(15000);
	}

	/**
	 * Returned without onHost, so the host property leaves it unchanged; the same holds for
	 * getRescueBaseURL and getDownloadURL.
	 */
	public static String getDownloadImageBaseURL() {
		return MainActivity.isForPublic ? "http://service.app.example/imgService"
				: "http://service.app.example/imgService";
	}

	/**
	 * Passed through onHost, so the host property redirects uploads as well; uploadPic appends its
	 * action path to this result.
	 */
	public static String getUploadImageBaseURL() {
		return onHost(MainActivity.isForPublic ? "https://service.app.example/app/"
				: "https://203.0.113.10:8090/app/");
	}

	private static String onHost(String url) {
		return host == null ? url : host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	public static String getRescueBaseURL() {
		return MainActivity.isForPublic ? "http://user.vendor.example/static/homeApp/index.html?groupId="
				: "http://download.vendor.example:8080/mycs/static/homeApp/index.html?groupId=";
	}

	public static String getDownloadURL() {
		return MainActivity.isForPublic ? "http://app.vendor.example/"
				: "http://app.vendor.example/app-test/";
	}

	/**
	 * Adds ak only when a key is held. Otherwise a toast asks the user to log in again and the
	 * request still goes out without ak. Saved preferences are not consulted here.
	 */
	public static void doGet(String name, RequestParams parameter,
			AsyncHttpResponseHandler responseHandler) {
		if (!TextUtils.isEmpty(MainActivity.user_ak))
			parameter.put("ak", MainActivity.user_ak);
		else {
			RamCharityApp.toast("登录时间过久，请重新登录");
		}

		Logger.i(TAG, base_url + name);
		client.get(base_url + name, parameter, responseHandler);
	}

	/**
	 * An empty in-memory key is reloaded from the preference user_ak and written back to
	 * MainActivity.user_ak, so later calls skip the lookup. ak is put even if both are empty, and
	 * parameter must be non-null because put is always called on it.
	 */
	public static void doPost(String name, RequestParams parameter,
			AsyncHttpResponseHandler responseHandler) {
		if (TextUtils.isEmpty(MainActivity.user_ak)) {
			MainActivity.user_ak = PrefsUtils.get("user_ak", null);
		}
		parameter.put("ak", MainActivity.user_ak);
		Logger.i(TAG, base_url + name);
		client.post(base_url + name, parameter, responseHandler);
	}

	@SuppressWarnings("unchecked")
	public static <T> T ParserJSON(String json, Class jsonclass) {
		Logger.i("ParserJSON", json);
		return (T) JSONObject.parseObject(json, jsonclass);
	}

	/**
	 * 上传
	 * 
	 * @param imagepath
	 * @param handler
	 */
	public static void uploadPic(String imagepath,
			final AsyncHttpResponseHandler handler) {
		File myFile = new File(imagepath);

		RequestParams params = new RequestParams();
		try {
			// put declares FileNotFoundException for a path that names no existing file.
			params.put("filedata", myFile);
		} catch (FileNotFoundException e) {
			handler.onFailure(e, e.getMessage()); // nothing to send
			return;
		}
		// Uses the in-memory key as is, without the preference fallback that doPost has.
		params.put("ak", MainActivity.user_ak);
		Logger.d(TAG, "====== uploadPic ================= " + imagepath);
		// Posts to the upload address rather than base_url, so this path is not among the
		// constants above.
		client.post(getUploadImageBaseURL() + "upload/uploadImg.action",
				params, handler);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}
}
