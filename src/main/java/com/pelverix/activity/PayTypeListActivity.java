/*
 * Lets the user pick one of four payment methods from a grid and returns the choice to the screen
 * that opened this one. The caller passes its class name in the "from" extra. On a click, the
 * incoming intent is reused: "from" is removed, the intent is pointed at that class with the
 * chosen type's enum name under "pay_type", and the new activity is started.
 */
package com.pelverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.pelverix.R;
import com.pelverix.adapter.PayTypeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.PayType;
import com.pelverix.pay.PAY_TYPE;

import roboguice.inject.InjectView;

public class PayTypeListActivity extends SupperActivity implements AdapterView.OnItemClickListener {
	/** 充值方式列表 */
	@InjectView(R.id.act_pay_type_lv)
	ScrollbarGridView payTypeListView;
	PayTypeAdapter payTypeAdapter = null;

	@Override
	protected int getContentView() {
		return R.layout.act_pay_type;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("选择充值方式");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPayTypes();
		payTypeListView.setOnItemClickListener(this);
	}

	private void initPayTypes() {
		payTypeAdapter = new PayTypeAdapter(this);
		payTypeAdapter.addItem(new PayType(PAY_TYPE.alipay, "支付宝"), null);
		payTypeAdapter.addItem(new PayType(PAY_TYPE.wxpay, "微信"), null);
		payTypeAdapter.addItem(new PayType(PAY_TYPE.tenpay, "财付通"), null);
		payTypeAdapter.addItem(new PayType(PAY_TYPE.msgpay, "短信"), null);
		payTypeListView.setAdapter(payTypeAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each item's data is the PayType added in initPayTypes, so the position follows the order
		// used there.
		PayType payType = (PayType) payTypeAdapter.getItem(position).getData();
		PAY_TYPE pay_type = payType.getType();
		String fromCls = null;
		try {
			fromCls = getIntent().getStringExtra("from");
			Intent intent = getIntent();
			intent.removeExtra("from");
			// A missing or unknown "from" class makes this line throw; the exception is printed,
			// nothing is started, and the screen still finishes below.
			intent.setClass(PayTypeListActivity.this, Class.forName(fromCls));
			intent.putExtra("pay_type", pay_type.name());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PayTypeListActivity.this.finish();
	}

}
