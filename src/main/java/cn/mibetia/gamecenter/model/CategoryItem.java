/*
 * Plain data holder for one game entry in a list. Setters store values as given, with no checks or
 * defaults, so unset strings stay null and unset numbers stay 0.
 */
package cn.mibetia.gamecenter.model;

/**
 * 游戏列表中的一项
 */
public class CategoryItem {

	private int gameid; // 游戏id
	/**
	 * The icon has two sources here, a URL and a numeric id; this class does not choose between
	 * them.
	 */
	private String imageUrl; // 图标地址
	private int imageId; // 图标id
	private String name; // 名称
	private String type; // 类型
	private String description; // 简介
	private double score; // 评分
	private String packetid; // 渠道包id

	public int getGameid() {
		return gameid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getPacketid() {
		return packetid;
	}

	public void setPacketid(String packetid) {
		this.packetid = packetid;
	}

}
