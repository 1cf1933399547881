/*
 * Serializable holder of advert item lists, one per app screen (bookshelf, recommend, purchase,
 * download, read, category, series, partner), plus a version string and an update timestamp. It
 * holds no logic. Every field is read and written through a plain getter and setter, so whatever
 * fills it must set each list it needs.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class AdvertLocation implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every list starts as null, not empty, so readers must check for null before iterating.
	 * partner has no initializer but is null for the same reason.
	 */
	private List<AdvertLocationItem> bookshelf=null;
	
	private List<AdvertLocationItem> recommend=null;
	
	private List<AdvertLocationItem> purchase=null;
	
	private List<AdvertLocationItem> download=null;
	
	private List<AdvertLocationItem> read=null;
	
	private List<AdvertLocationItem> category=null;
	
	private List<AdvertLocationItem> series=null;

	private List<AdvertLocationItem> partner;
	
	/**
	 * ver stays null and lastUpdateTime stays 0 until their setters are called.
	 */
	private String ver=null;

	private long lastUpdateTime=0;


	public List<AdvertLocationItem> getBookshelf() {
		return bookshelf;
	}

	public void setBookshelf(List<AdvertLocationItem> bookshelf) {
		this.bookshelf = bookshelf;
	}

	public List<AdvertLocationItem> getRecommend() {
		return recommend;
	}

	public void setRecommend(List<AdvertLocationItem> recommend) {
		this.recommend = recommend;
	}

	public List<AdvertLocationItem> getPurchase() {
		return purchase;
	}

	public void setPurchase(List<AdvertLocationItem> purchase) {
		this.purchase = purchase;
	}

	public List<AdvertLocationItem> getDownload() {
		return download;
	}

	public void setDownload(List<AdvertLocationItem> download) {
		this.download = download;
	}

	public List<AdvertLocationItem> getRead() {
		return read;
	}

	public void setRead(List<AdvertLocationItem> read) {
		this.read = read;
	}

	public List<AdvertLocationItem> getCategory() {
		return category;
	}

	public void setCategory(List<AdvertLocationItem> category) {
		this.category = category;
	}

	public List<AdvertLocationItem> getSeries() {
		return series;
	}

	public void setSeries(List<AdvertLocationItem> series) {
		this.series = series;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Exposes the static serialization id. Changing it stops earlier serialized instances from
	 * deserializing.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public List<AdvertLocationItem> getPartner() {
		return partner;
	}

	public void setPartner(List<AdvertLocationItem> partner) {
		this.partner = partner;
	}
	
	
	
}
