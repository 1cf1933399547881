/*
 * Holds one ad entry as a plain serializable bean: ids, display texts, image URL and pixel size,
 * download URL and a type value. EWanGameCenterSdk.adClickEvent takes one of these and hands it to
 * AdItemRouter.
 */
package cn.mibetia.gamecenter.open;

import java.io.Serializable;

/**
 * sdk接口的数据类型
 * */
public class EWanAdItem implements Serializable {

	/**
	 * Unlike gameId and mid, adsId and packetId are kept as strings.
	 */
	private String adsId;
	/**
	 * The explicit 0 matches the int default, so an item whose download id was never set reports
	 * 0.
	 */
	private int downId = 0;
	private String name;
	private String packageName;
	private String packetId;
	private int gameId;
	private int toType;
	private String downloadUrl;
	private String imageUrl;
	private String adsTitle;
	private String adsSummary;
	private int mid;
	/**
	 * Width and height are only stored here; nothing in this class scales them or checks them
	 * against the image behind imageUrl.
	 */
	private int imageWidth;
	private int imageHeight;
	

	public String getAdssummary() {
		return adsSummary;
	}

	public void setAdssummary(String summary) {
		this.adsSummary = summary;
	}

	/**
	 * setDwonid writes the same field that getDownid reads.
	 */
	public void setDwonid(int downId) {
		this.downId = downId;
	}

	public int getDownid() {
		return downId;
	}

	public void setImageWidth(int width) {
		this.imageWidth = width;
	}

	public void setImageHeight(int height) {
		this.imageHeight = height;
	}
	
	public int getImageWidth() {
		return imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setAdstitle(String adstitle) {
		this.adsTitle = adstitle;
	}
	
	public String getAdstitle() {
		return adsTitle;
	}
	
	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getPackagename() {
		return packageName;
	}

	public void setPackagename(String packagename) {
		this.packageName = packagename;
	}

	public String getPacketid() {
		return packetId;
	}

	public void setPacketid(String packetid) {
		this.packetId = packetid;
	}

	public int getGameid() {
		return gameId;
	}

	public void setGameid(int gameid) {
		this.gameId = gameid;
	}

	public int getTotype() {
		return toType;
	}

	public void setTotype(int totype) {
		this.toType = totype;
	}

	public String getDownloadurl() {
		return downloadUrl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadUrl = downloadurl;
	}

	public String getImageurl() {
		return imageUrl;
	}

	public void setImageurl(String imageurl) {
		this.imageUrl = imageurl;
	}

	public void setAdsid(String adsid) {
		this.adsId = adsid;
	}

	public String getAdsid() {
		return adsId;
	}

}
