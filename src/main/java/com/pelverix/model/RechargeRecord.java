/*
 * Maps one recharge order to a row of "_recharge_record" through ORMLite, keyed by orderId, with
 * the user, price, gold amount, notice status, creation time and payment channel.
 * getPayChannelText turns the channel number into a display label.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_recharge_record")
public class RechargeRecord implements AdapterEntity, Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "orderId", id = true)
	private String orderId;

	@DatabaseField(columnName = "userId")
	private String userId;

	@DatabaseField(columnName = "price")
	private float price;

	@DatabaseField(columnName = "goldNum")
	private int goldNum;

	@DatabaseField(columnName = "noticeStatus")
	private int noticeStatus;

	@DatabaseField(columnName = "createTime")
	private long createTime;

	@DatabaseField(columnName = "payChannel")
	private int payChannel;

	

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}




	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(int payChannel) {
		this.payChannel = payChannel;
	}
	
	public String getPayChannelText()
	{
		// The label starts as Alipay ("支付宝") and keeps that value for any number outside 1 to 4,
		// so channel 0 or 7 also shows Alipay.
		String channelName="支付宝";
		if(payChannel==1)
		{
			channelName="支付宝";
		}
		else if(payChannel==2)
		{
			// Channel 2 shows WeChat ("微信"), channel 3 shows Tenpay ("财付通") and channel 4 shows
			// SMS ("短信").
			channelName="微信";
		}
		else if(payChannel==3)
		{
			channelName="财付通";
		}
		else if(payChannel==4)
		{
			channelName="短信";
		}
		return channelName;
	}

}
