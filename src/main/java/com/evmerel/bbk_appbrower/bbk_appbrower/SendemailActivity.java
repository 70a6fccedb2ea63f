/*
 * Sends one plain-text email to the address passed in the "toAddress" extra, using a sender
 * account chosen from mail settings fetched from the server. onCreate fills the address field, and
 * InitDzyj loads the settings with the LoginActivity credentials, lists their names in the spinner
 * and enables the send button only when at least one setting exists. The spinner records its
 * position in mCurpos. mSendMail uses that position to read the server, port, encryption flag and
 * account from the matching settings map before handing them to SimpleMailSender.
 */
package com.evmerel.bbk_appbrower.bbk_appbrower;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.bbk_appbrower.utils.DiaoInterface;
import com.evmerel.bbk_appbrower.utils.MailSenderInfo;
import com.evmerel.bbk_appbrower.utils.SimpleMailSender;

import java.util.ArrayList;
import java.util.Map;

public class SendemailActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private TextView emailfield;
	private EditText subjectfield;
	private EditText contentfield;
	private Button submitbt;
	private Spinner emailsettingfield;
	private LinearLayout mRoot;
	private ArrayList<Map<String, Object>> mlist;
	/**
	 * Index into mlist of the chosen setting. The spinner names are built in mlist order, so
	 * positions match. Starts at 0, the first setting. Example: settings A and B with B picked
	 * gives 1, so B's server is used.
	 */
	private int mCurpos;
	private String title = "";
	private String msuggestions = "";
	private String toAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendemail);
		toAddress = getIntent().getStringExtra("toAddress");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		emailfield = (TextView) findViewById(R.id.emailfield);
		subjectfield = (EditText) findViewById(R.id.subjectfield);
		contentfield = (EditText) findViewById(R.id.contentfield);
		submitbt = (Button) findViewById(R.id.submitbt);
		emailsettingfield = (Spinner) findViewById(R.id.emailsettingfield);
		mRoot = (LinearLayout) findViewById(R.id.Root);

		emailfield.setText(toAddress);
		initToolBar();
		InitDzyj();
	}

	// 初始化电子邮件
	private void InitDzyj() {
		ArrayList<String> nameslist = new ArrayList<String>();
		mlist = DiaoInterface.QurreyDzyj(LoginActivity.mTotalUrl,
				LoginActivity.mOrg, LoginActivity.mUser, LoginActivity.mPass);

		for (int i = 0; i < mlist.size(); i++) {
			// Each setting map must hold a "crm_name" entry; its text is what the spinner shows.
			nameslist.add(mlist.get(i).get("crm_name").toString());
		}

		String[] names = new String[nameslist.size()];
		nameslist.toArray(names);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_select, names);
		emailsettingfield.setAdapter(adapter);

		// With no settings the button keeps the state it had from the layout, because mSendMail
		// would have no map to read.
		if (mlist.size() > 0) {
			submitbt.setEnabled(true);
		}
		emailsettingfield
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						mCurpos = position;

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

	private void initToolBar() {

		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setLogo(R.mipmap.ic_smalllauncher);
		toolbar.setTitle("发送邮件");
		toolbar.setSubtitle("单发");
		toolbar.setNavigationOnClickListener(mToobarNavigationOnclick);

	}

	View.OnClickListener mToobarNavigationOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	public void mSendMail(View v) {

		// Disabled while the mail is built and sent, and turned back on after either outcome.
		submitbt.setEnabled(false);

		Boolean flag = false;
		// 指定自己的那个邮件设置，找对应的键值对
		Map<String, Object> map = mlist.get(mCurpos);

		// 发送邮件
		MailSenderInfo mailInfo = new MailSenderInfo();

		mailInfo.setMailServerHost(map.get("crm_smtp").toString());// 获取邮件设置的服务器

		mailInfo.setMailServerPort(map.get("crm_smtpport").toString());// 获取邮件设置的端口

		String ssl = map.get("crm_smtpssl").toString(); // 是否加密到服务器
		// Only the string "1" turns on validation; any other value leaves it at MailSenderInfo's
		// default.
		if ("1".equals(ssl)) {
			mailInfo.setValidate(true);
		}
		// The same crm_email value is both the login user name and the sender address.
		mailInfo.setUserName(map.get("crm_email").toString());// 邮件用户名

		mailInfo.setPassword(map.get("crm_pass").toString());// 您的邮箱密码（设置）
		mailInfo.setFromAddress(map.get("crm_email").toString());// 根据邮件设置发送者地址
		mailInfo.setToAddress(toAddress);// 接受者地址
		title = subjectfield.getText().toString();
		msuggestions = contentfield.getText().toString();
		mailInfo.setSubject(title);// 邮件标题
		mailInfo.setContent(msuggestions);// 邮件内容
		// 这个类主要来发送邮件
		SimpleMailSender sms = new SimpleMailSender();
		// The flag it returns picks the success or failure toast below.
		flag = sms.sendTextMail(mailInfo);// 发送文体格式
		if (flag) {
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
		submitbt.setEnabled(true);
	}

}
