/*
 * Plain adapter entity for one recharge choice: a gold amount, a float price and a bonus amount
 * (giveNum). The three-argument constructor sets all of them at once.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

public class RechargeItem implements AdapterEntity {

    private int goldNum;

    private float price;

    private int giveNum;

    public int getGoldNum() {
	return goldNum;
    }

    public void setGoldNum(int goldNum) {
	this.goldNum = goldNum;
    }

    public float getPrice() {
	return price;
    }

    public void setPrice(float price) {
	this.price = price;
    }

    public RechargeItem() {

    }

    public RechargeItem(int goldNum, float price, int giveNum) {
	this();
	this.goldNum = goldNum;
	this.price = price;
	this.giveNum = giveNum;
    }

    public int getGiveNum() {
	return giveNum;
    }

    public void setGiveNum(int giveNum) {
	this.giveNum = giveNum;
    }

}
