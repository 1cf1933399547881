/*
 * Extends AdResponse with the descriptive fields of one app. Each field is reached through a
 * matching getter and setter that read or write it directly, and nothing here is computed or
 * validated.
 */
package cn.mibetia.gamecenter.bean;

import java.util.List;

/**
 * A plain holder. Setters store values without checks, and imageUrls keeps the caller's list
 * without copying.
 */
public class AppInfo extends AdResponse {

	private String name; // APP名称
	private String details; // 详情
	/**
	 * Kept as a double, so fractional ratings keep their exact value with no rounding.
	 */
	private double score; // 评分
	private String iconUrl; // 图标地址
	private String version; // 版本号
	/**
	 * Stored as a plain int, and no unit is fixed here, so writer and reader must agree on one.
	 */
	private int size; // 大小
	private String downloadUrl; // 下载地址
	private List<String> imageUrls; // 截图地址
	/**
	 * Held as text rather than a number, so any formatting in the supplied value passes through
	 * unchanged.
	 */
	private String downloadCount; // 下载次数
	private String packageName; // 包名

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getScore() {
		return score;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDetails() {
		return details;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	/**
	 * Returns the stored list itself, so a change made by one caller is seen by every other reader
	 * of this object.
	 */
	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

}
