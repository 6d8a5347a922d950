/*
 * Shows the user's profile and lets them change their avatar, signature, phone and password.
 * onCreate posts a request for the profile, and a state 2 reply is parsed into mMyDetailInfo and
 * copied into the views by setMyDetailInfo. Taps on the avatar and on the signature, phone and
 * password rows start other activities under distinct request codes. onActivityResult shows the
 * signature or phone they return, or uploads the picture path returned for the avatar. An avatar
 * change takes two requests: the file upload returns a value that a second post saves as
 * "portrait". The cropped local image is shown without waiting for the second post, and the
 * profile is reloaded if that save fails.
 */
package com.melnevan.ramcharity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnevan.ramcharity.ImageGallery.GalleryActivity;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.MyselfDetail;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MyDetailInfoActivity extends TopBannerActivity {

	private TextView mTxtMyDetailTitle;
	private RelativeLayout mRlMyDetailSignature;
	private TextView mTxtMyDetailSignature;
	private RelativeLayout mRlMyDetailPhone;
	private TextView mTxtMyDetailPhone;
	private TextView mTxtMyDetailName;
	private TextView mTxtMyDetailGender;
	private TextView mTxtMyDetailBirthday;
	private TextView mTxtMyDetailZone;
	ImageView mImgMyDetailAvatar;
	MyselfDetail mMyDetailInfo;
	ImageDownloader mImageDownloader;
	private RelativeLayout mRlModifyPwd;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which screen
	 * has returned.
	 */
	private static final int SIGNATURE = 1;
	private static final int CHANGEPHONE = 2;
	private static final int CHANGEPWD = 3;
	private static final int GET_BITMAP_URL = 4;
	/**
	 * Holds the result of the last picture upload, which is sent as the "portrait" parameter.
	 */
	private String tRcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_my_detail_info,
				R.string.ge_ren_xiang_qing);
		super.onCreate(savedInstanceState);
		initView();
		getMyDetailInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getMyDetailInfo() {
		RequestParams params = new RequestParams();
		HomeClient.doPost(HomeClient.MY_DETAIL_INFOMATION, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						APIResult tR = HomeClient.ParserJSON(
								content, APIResult.class);
						// Reply handling: null means the reply could not be parsed, states 0 and 1
						// only show the server message, and state 2 with a result is the success
						// case. Anything else shows the generic failure text.
						if (tR == null) {
							RamCharityApp.toast(R.string.server_failed);
						} else if (tR.state == 0) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 1) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 2 && tR.result != null) {
							RamCharityApp.toast(tR.message);
							mMyDetailInfo = JSON.parseObject(tR.result,
									MyselfDetail.class);
							setMyDetailInfo();

						} else {
							RamCharityApp.toast(R.string.server_failed);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideProgressPopup();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressPopup(MyDetailInfoActivity.this,
								getString(R.string.xlistview_header_hint_loading));
					}

				});

	}

	private void setMyDetailInfo() {
		// A new downloader is made each time the profile is filled, and it loads the portrait into
		// the avatar view with center crop.
		mImageDownloader = new ImageDownloader(MyDetailInfoActivity.this);
		mImageDownloader.download(mMyDetailInfo.getPortrait(),
				mImgMyDetailAvatar, ImageView.ScaleType.CENTER_CROP, true);
		mTxtMyDetailTitle.setText(mMyDetailInfo.getInfo());
		mTxtMyDetailBirthday.setText(mMyDetailInfo.getBirthday());
		// Gender 1 maps to male and 2 to female; any other value, 0 included, shows unknown.
		mTxtMyDetailGender
				.setText(mMyDetailInfo.getGender() == 1 ? R.string.male
						: mMyDetailInfo.getGender() == 2 ? R.string.female
								: R.string.unknown);
		mTxtMyDetailName.setText(mMyDetailInfo.getUserName());
		mTxtMyDetailPhone.setText(mMyDetailInfo.getPhone());
		// Both a null and an empty signature show the default text instead of a blank line.
		if (TextUtils.isEmpty(mMyDetailInfo.getSignature())) {
			mTxtMyDetailSignature.setText(R.string.default_signature);
		} else {
			mTxtMyDetailSignature.setText(mMyDetailInfo.getSignature());
		}
		mTxtMyDetailZone.setText(mMyDetailInfo.getAddr());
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
		mImgMyDetailAvatar = (ImageView) findViewById(R.id.img_my_detail_avatar);
		mTxtMyDetailTitle = (TextView) findViewById(R.id.txt_my_detail_title);
		mRlMyDetailSignature = (RelativeLayout) findViewById(R.id.rl_my_detail_signature);
		mTxtMyDetailSignature = (TextView) findViewById(R.id.txt_my_detail_signature);
		mRlMyDetailPhone = (RelativeLayout) findViewById(R.id.rl_my_detail_phone);
		mTxtMyDetailPhone = (TextView) findViewById(R.id.txt_my_detail_phone);
		mTxtMyDetailName = (TextView) findViewById(R.id.txt_my_detail_name);
		mTxtMyDetailGender = (TextView) findViewById(R.id.txt_my_detail_sex);
		mTxtMyDetailBirthday = (TextView) findViewById(R.id.txt_my_detail_birthday);
		mTxtMyDetailZone = (TextView) findViewById(R.id.txt_my_detail_zone);
		mRlModifyPwd = (RelativeLayout) findViewById(R.id.rl_my_detail_modify_pwd);
		setListener();
	}

	private void setListener() {
		mImgMyDetailAvatar.setOnClickListener(this);
		mRlMyDetailSignature.setOnClickListener(this);
		mRlMyDetailPhone.setOnClickListener(this);
		mRlModifyPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_my_detail_avatar:
			startActivityForResult(new Intent(this, GalleryActivity.class),
					GET_BITMAP_URL);
			break;
		case R.id.rl_my_detail_signature:
			Intent modifySignature = new Intent(MyDetailInfoActivity.this,
					ModifySignature.class);
			// The text currently on screen is passed, so this is the default signature text when
			// the user has none.
			modifySignature.putExtra("oldSignature", mTxtMyDetailSignature
					.getText().toString());
			startActivityForResult(modifySignature, SIGNATURE);
			break;
		case R.id.rl_my_detail_phone:
			Intent changePhone = new Intent(MyDetailInfoActivity.this,
					FirstLoginActivity.class);
			// The phone screen is opened with type "change" under request code CHANGEPHONE.
			changePhone.putExtra("type", "change");
			startActivityForResult(changePhone, CHANGEPHONE);
			break;
		case R.id.rl_my_detail_modify_pwd:
			Intent changePwd = new Intent(MyDetailInfoActivity.this,
					ChangePwdActivity.class);
			startActivityForResult(changePwd, CHANGEPWD);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and leave every view as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SIGNATURE:
				// An empty returned signature falls back to the default text, as when the profile
				// is loaded.
				if (TextUtils.isEmpty(data.getExtras()
						.getString("newSignature"))) {
					mTxtMyDetailSignature.setText(R.string.default_signature);
				} else {
					mTxtMyDetailSignature.setText(data.getExtras().getString(
							"newSignature"));
				}

				break;

			case CHANGEPHONE:
				mTxtMyDetailPhone.setText(data.getExtras()
						.getString("newPhone"));
				break;
			case GET_BITMAP_URL:
				if (resultCode == RESULT_OK) {
					// The gallery's "uri" extra is used as a local file path for the upload.
					String cameraPic = data.getExtras().getString("uri");
					uploadImg(cameraPic);
				}
				break;
			}
		}
	}

	private void uploadImg(final String filePath) {
		Logger.d("filePath", filePath);
		HomeClient.uploadPic(filePath, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {

				Logger.d("fail", content);
				RamCharityApp.toast(R.string.server_failed);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Logger.d("success", content);
				// The reply is parsed with JSON.parseObject directly, and its states are read the
				// same way as in getMyDetailInfo.
				APIResult tR = JSON.parseObject(content, APIResult.class);
				if (tR == null) {
					RamCharityApp.toast(R.string.server_failed);
				} else if (tR.state == 0) {
					RamCharityApp.toast(tR.message);
				} else if (tR.state == 1) {
					RamCharityApp.toast(tR.message);
				} else if (tR.state == 2 && tR.result != null) {
					RamCharityApp.toast(tR.message);
					tRcode = tR.result;
					RequestParams params = new RequestParams();
					params.put("portrait", tRcode);

					// An update that is not saved says so and shows again the portrait the server keeps.
					HomeClient.doPost(HomeClient.UPLOAD_MY_AVATAR,
							params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, String content) {
									APIResult tR = JSON.parseObject(content, APIResult.class);
									if (tR == null || tR.state == 1) {
										RamCharityApp.toast(tR == null ? getString(R.string.server_failed) : tR.message);
										getMyDetailInfo();
									}
								}

								@Override
								public void onFailure(Throwable error, String content) {
									RamCharityApp.toast(R.string.server_failed);
									getMyDetailInfo();
								}
							});
					// The picked file is decoded with a size of 64 dp converted to pixels and then
					// cropped to a circle. This happens right after the save request is sent, so
					// the new avatar appears before the server confirms it.
					Bitmap bitmap = Utils.decodeFile(filePath, Utils.dp2px(MyDetailInfoActivity.this, 64));
					if (bitmap != null) {
						mImgMyDetailAvatar.setImageBitmap(createCircleImage(bitmap));
					}
				} else {
					RamCharityApp.toast(R.string.server_failed);
				}
			}

		});
	}

	/**
	 * Crops a bitmap to a centered circle whose diameter is its shorter side. The circle is drawn
	 * first, and SRC_IN keeps the source's pixels only where the circle is. The source is shifted
	 * by a negative offset so that its middle falls in the square. For a 200x100 source, min is
	 * 100, the circle is centered at (50,50) with radius 50, and the source is drawn at x =
	 * (100-200)/2 = -50, so its middle 100 columns survive. A square source is drawn at (0,0).
	 */
	private Bitmap createCircleImage(Bitmap source) {
		final int width = source.getWidth(); // 获取原始图片的宽度
		final int height = source.getHeight(); // 获取原始图片的高度
		final int min = Math.min(width, height); // 获取宽度和高度其中较小的那个
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿效果
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);// 参数1,2指定图片宽高;参数3:图片属性，必须是ARGB_8888
		Canvas canvas = new Canvas(target);// 以目标图片初始化一个画布
		// Integer division rounds down on odd sizes: for min 101 the center is (50,50) and the
		// radius is 50.
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);// 画一个圆形，参数：确定圆心坐标和半径及Paint对象。
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (width > min) {
			// 原始图片的宽大于目标图像的宽
			canvas.drawBitmap(source, (min - width) / 2, 0, paint);
		} else {
			canvas.drawBitmap(source, 0, (min - height) / 2, paint);
		}
		return target;
	}
}
