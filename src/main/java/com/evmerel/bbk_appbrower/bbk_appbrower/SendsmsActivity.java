/*
 * Sends a text message to the number passed in the "number" extra, splitting long text into
 * several SMS parts. onCreate asks PermissioHelper for the SMS and phone permissions and enables
 * the send button if they are already granted. Otherwise onRequestPermissionsResult enables it
 * once every requested permission is granted, or passes a denial on to the helper.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.bbk_appbrower.utils.PermissioHelper;

import java.util.ArrayList;

public class SendsmsActivity extends AppCompatActivity {
	private static final int PERMISS_SMS = 1;
	private Toolbar toolbar;
	private TextView numberfield;
	private EditText contentfield;
	private Button submitbt;
	private String number;
	/**
	 * Set from the helper's answer in onCreate, and set to true when the permission callback
	 * reports that every permission was granted.
	 */
	private boolean IsGranted=false;
	private PermissioHelper ph;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendsms);
		number = getIntent().getStringExtra("number");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		numberfield = (TextView) findViewById(R.id.numberfield);
		contentfield = (EditText) findViewById(R.id.contentfield);
		submitbt=(Button) findViewById(R.id.submitbt);

		numberfield.setText(number);
		ph=new PermissioHelper();
		initToolBar();

		String[] mPermissions =new String[2];
		mPermissions[0]=Manifest.permission.SEND_SMS;
		mPermissions[1]=Manifest.permission.CALL_PHONE;

		// PERMISS_SMS is passed as the request code for this permission request.
		IsGranted=ph.addPermissByPermissionList(SendsmsActivity.this, mPermissions,
				PERMISS_SMS);
		if (IsGranted) {
			submitbt.setEnabled(true);
		}
	}
	private void initToolBar() {

		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setLogo(R.mipmap.ic_smalllauncher);
		toolbar.setTitle("发送短信");
		toolbar.setSubtitle("单发");
		toolbar.setNavigationOnClickListener(mToobarNavigationOnclick);

	}

	View.OnClickListener mToobarNavigationOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};
	public void sendSMSS(View view) {
		submitbt.setEnabled(false);
		// Trimmed first, so text made only of spaces counts as empty and takes the prompt branch.
		String message = contentfield.getText().toString().trim();

		if (message.length() > 0) {
			//获取短信管理器
			SmsManager smsManager = SmsManager.getDefault();
			//拆分短信内容（手机短信长度限制）
			ArrayList<String> divideContents = smsManager.divideMessage(message);
			for (String text : divideContents) {
				smsManager.sendTextMessage(number, null, text, null, null);
			}

			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();

			submitbt.setEnabled(true);
		} else {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			// Both branches turn the button back on, so an empty attempt does not lock it.
			submitbt.setEnabled(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length == 0) {
			return;// An interrupted request grants nothing, so the button stays as it is.
		}
		boolean isAllGranted = true;
		// Any denied entry fails the whole request.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				isAllGranted = false;
				break;
			}
		}
		if (isAllGranted) {
			IsGranted=true;
			submitbt.setEnabled(true);
		} else {
			// Passes only the first permission name to the helper's denial handling and leaves the
			// button as it is.
			ph.dealwithPermiss(this,permissions[0]);
		}
	}
}
