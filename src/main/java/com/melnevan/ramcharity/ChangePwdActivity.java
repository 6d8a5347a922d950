/*
 * Lets the logged-in user change their password. onClick_Event checks the three fields against
 * each other and against the locally stored password, then posts the new password to the server. A
 * state of 0 or 2 in the reply saves the new password locally and closes the screen. The
 * mChangingPwd flag blocks a second submission until the request's onFinish clears it.
 */
package com.melnevan.ramcharity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 更改密码
 */
public class ChangePwdActivity extends TopBannerActivity {
	private EditText oldPwd;
	private EditText newPwd;
	private EditText ensureNewPwd;
	/**
	 * True while a request is in flight; it is set just before the post and cleared in onFinish.
	 */
	private boolean mChangingPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_change_pwd, R.string.title_activity_change_pwd);
		super.onCreate(savedInstanceState);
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
		oldPwd = (EditText) findViewById(R.id.moreOldPwd);
		newPwd = (EditText) findViewById(R.id.newPwd);
		ensureNewPwd = (EditText) findViewById(R.id.ensureNewPwd);
	}

	/**
	 * Takes a View so it can act as a click handler; while a request is pending, a click does
	 * nothing.
	 */
	public void onClick_Event(View view) {
		if (!mChangingPwd) {
			String oldPwdText = oldPwd.getText().toString();
			String newPwdText = newPwd.getText().toString();
			String ensureNewPwdText = ensureNewPwd.getText().toString();
			// Any field that is blank after trimming stops the attempt, whichever field it is.
			if (oldPwdText.trim().equals("") || newPwdText.trim().equals("")
					|| ensureNewPwdText.trim().equals("")) {
				RamCharityApp.toast("原密码不能为空");
				return;
			}
			if (!ensureNewPwdText.trim().equals(newPwdText.trim())) {
				RamCharityApp.toast("请检查新密码");
				return;
			}
			String savedPwd = PrefsUtils.getLoginedPwd();
			// The old password is compared untrimmed with the stored one, so a trailing space
			// makes it fail.
			if (!oldPwdText.equals(savedPwd)) {
				RamCharityApp.toast("原密码输入错误");
				return;
			}
			// The trimmed confirmation becomes the new password: "  abcd " gives "abcd", which
			// passes the 4-20 length check at exactly 4.
			final String newPassword = ensureNewPwdText.trim();
			if (newPassword.equals(savedPwd)) {
				RamCharityApp.toast("新密码不能与原密码相同");
				return;
			}
			if (newPassword.equals(savedPwd)) {
				RamCharityApp.toast("新密码不能与原密码相同");
				return;
			}
			if (newPassword.length() < 4 || newPassword.length() > 20) {
				RamCharityApp.toast("密码长度应为4-20");
				return;
			}
			mChangingPwd = true;
			RequestParams param = new RequestParams();
			param.put("pwd", newPassword);
			// Time of sending, used so that a state-1 message shows only if the request began
			// after MainActivity.akTime.
			final long requestTime = System.currentTimeMillis();
			HomeClient.doPost(HomeClient.CHANGE_PWD, param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Logger.d("ChangePwd", content);
							RamCharityApp.toast(R.string.network_failed);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							APIResult tR = JSON.parseObject(content, APIResult.class);
							if (tR == null) {
								RamCharityApp.toast(R.string.server_failed);
							} else if (tR.state == 0 || tR.state == 2) {
								RamCharityApp.toast(tR.message);
								PrefsUtils.setLoginedPwd(newPassword);
								ChangePwdActivity.this.finish();
							} else if (tR.state == 1) {
								if (requestTime > MainActivity.akTime) {
									RamCharityApp.toast(tR.message);
									if (tR.code == 100) {
									}
								}
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after success or failure, so another attempt is allowed either
							// way.
							mChangingPwd = false;
						}
					});
		}
	}
}
