/*
 * Collects a feedback message with an optional phone number and QQ contact, then sends it through
 * the feedback SDK's default conversation. The action bar's single item is a submit button.
 * Tapping it checks the message, disables the button, attaches any contact details to the user
 * info and syncs the conversation. The sync listener closes the screen on success, or shows a
 * failure toast and enables the button again so the user can retry.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FeedbackActivity extends SupperActivity {

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		return intent;
	}

	/**
	 * Map key under which the joined contact string is stored in UserInfo.
	 */
	private static final String CONTACT_KEY = "plain";

	@InjectView(R.id.act_feedbook_et_tel_phone)
	EditText phoneEdit;
	@InjectView(R.id.act_feedbook_et_qq)
	EditText qqEdit;
	@InjectView(R.id.act_feedbook_et_content)
	EditText contentEdit;// 留言

	String content = null;// 留言

	@Override
	protected int getContentView() {
		return R.layout.act_feedbook;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		ActionBarMenu actionBarMenu = new ActionBarMenu("意见反馈");
		List<ActionBarMenu.ItemView> items = new ArrayList<ActionBarMenu.ItemView>();
		TextView submitView = new TextView(this);
		submitView.setText("提交");
		submitView.setTextColor(getResources().getColor(R.color.white));
		submitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		int padding = ScreenUtil.dip2px(this, 10);
		submitView.setPadding(padding, padding / 2, padding, padding / 2);
		submitView.setBackgroundResource(R.drawable.sl_back_bg);
		ActionBarMenu.ItemView view = new ActionBarMenu.ItemView(submitView);
		view.setClickable(true);
		items.add(view);
		actionBarMenu.setItems(items);
		return actionBarMenu;
	}

	@Override
	public void onActionBarClick(View obj) {
		super.onActionBarClick(obj);
		if (obj == getActionBarMenu().getChildItemView(0)) {
			submitFeedback(obj);
		}
	}

	private void submitFeedback(View obj) {
		String phone = phoneEdit.getText().toString().trim();
		String qq = qqEdit.getText().toString().trim();
		content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(this, "请输入内容");
			return;
		}

		// Disabled while the sync runs so that repeated taps cannot send the same message twice.
		obj.setEnabled(false);
		obj.setClickable(false);

		FeedbackAgent fb = MainActivity.getFeedbackAgent(getApplicationContext());
		// 如果填写了电话或者QQ号，就上传联系信息
		if (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(qq)) {

			// 设置联系信息，默认为null
			UserInfo info = fb.getUserInfo();
			// An existing UserInfo is reused so its other fields are kept; only its contact map is
			// replaced.
			if (info == null) {
				info = new UserInfo();
			}
			Map<String, String> contact = new HashMap<String, String>();

			// Joins the filled fields with '|': phone 123 and QQ 456 give 123|456, while only a QQ
			// of 456 gives 456.
			StringBuffer contactSB = new StringBuffer();
			if (phone.length() > 0) {
				contactSB.append(phone);
			}
			if (qq.length() > 0) {
				if (contactSB.length() > 0) {
					contactSB.append("|");
				}
				contactSB.append(qq);
			}

			contact.put(CONTACT_KEY, contactSB.toString());
			info.setContact(contact);

			fb.setUserInfo(info);
		}

		Conversation conversation = fb.getDefaultConversation();
		conversation.addUserReply(content);
		conversation.sync(syncListener);
	}

	private final Conversation.SyncListener syncListener = new Conversation.SyncListener() {

		@Override
		public void onSendUserReply(List<Reply> replyList) {
			// A null or empty list means nothing was sent, and that is treated as failure.
			if (replyList != null && replyList.size() > 0) {
				ToastUtil.show(FeedbackActivity.this.getApplicationContext(), "反馈成功,谢谢你的宝贵意见!");
				finish();
			} else {
				ToastUtil.show(FeedbackActivity.this.getApplicationContext(), "反馈失败");
				View obj = getActionBarMenu().getChildItemView(0);
				obj.setEnabled(true);
				obj.setClickable(true);
			}
		}

		@Override
		public void onReceiveDevReply(List<DevReply> devReplyList) {

		}

	};

}
