/*
 * Edits the user's signature. The field starts with the caller's oldSignature extra, and
 * onClick_Event posts the text to CHANGE_SIGNATURE. On a state 0 or 2 reply the screen finishes
 * with RESULT_OK and the text under newSignature. The back button finishes with RESULT_CANCELED
 * and no data.
 */
package com.melnevan.ramcharity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ModifySignature extends TopBannerActivity {

	private EditText edtNewSignature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_modify_signature,R.string.title_activity_modify_signature);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		//for top banner.
		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent result = new Intent();  
			      
                ModifySignature.this.setResult(RESULT_CANCELED, result);  
                  
                ModifySignature.this.finish();  
			}
		});
		
		
		edtNewSignature = (EditText) findViewById(R.id.edt_signature);
		// The launching intent must carry extras, since getExtras() is dereferenced directly;
		// oldSignature fills the field.
		edtNewSignature.setText(getIntent().getExtras().getString("oldSignature"));
	}

	public void onClick_Event(View view) {
		// Captured as final so the response handler returns the exact text that was sent, even if
		// the field changes while the request runs.
		final String newSignure = edtNewSignature.getText().toString();
		RequestParams param = new RequestParams();
		param.put("signature", newSignure);
		// Taken before the post and compared with MainActivity.akTime, so a state-1 message is
		// shown only for requests made after akTime was set.
		final long requestTime = System.currentTimeMillis();
		HomeClient.doPost(HomeClient.CHANGE_SIGNATURE, param, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The failure body is logged and the user sees only the generic network_failed
				// toast.
				Logger.d("signature", content);
				RamCharityApp.toast(R.string.network_failed);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The body is parsed with fastjson directly rather than through
				// HomeClient.ParserJSON as in the other screens.
				APIResult tR = JSON.parseObject(content,
						APIResult.class);
                if (tR == null) {
                	RamCharityApp.toast(R.string.server_failed);
                    return;
                }
                // State 1 shows the message only when the request is newer than akTime. The screen
                // stays open so the user can retry.
                if (tR.state == 1) {
                    if (requestTime > MainActivity.akTime) {
                    	RamCharityApp.toast(tR.message);
                        if (tR.code == 100) {
                        }
                    }
                } else if (tR.state == 0 || tR.state == 2) {
                	// States 0 and 2 are both treated as success here: the message is shown and
                	// the new text goes back to the caller.
                	RamCharityApp.toast(tR.message);
                    
                	Intent result = new Intent();  
                    Bundle bundle = new Bundle();  
                    bundle.putString("newSignature", newSignure);  
                    result.putExtras(bundle);  
                      
                    ModifySignature.this.setResult(RESULT_OK, result);  
                      
                    ModifySignature.this.finish();  
                }
			}

			
		});
	}

}
