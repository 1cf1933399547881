package cn.mibetia.gamecenter.bean;

import java.util.List;

/**
 * A plain holder. Setters store values without checks, and tags keeps the caller's list without
 * copying.
 */
public class AppInfo extends AdResponse {

	private String name; // APP名称
	private String packageName; // 包名
	/**
	 * No range is enforced on score here.
	 */
	private double score; // 评分
	private String iconUrl; // 图标地址
	private String version; // 版本号
	/**
	 * size is an int, so values above 2147483647 cannot be held.
	 */
	private int size; // 大小
	private String md5; // md5
	private List<String> tags; // 标签
	private String releaseDate; // 更新时间
	private String downloadUrl; // 下载地址

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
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

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		return md5;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

}
