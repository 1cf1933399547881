/*
 * Plain holder for a packet id, a game id and an image given both as a URL and an integer id, with
 * setters and getters only and no checks or defaults beyond Java's zero and null.
 */
package cn.mibetia.gamecenter.model;

public class PacketInfo {
	private String packetId;
	private int gameId;
	private String imageUrl;
	private int imageId;
	
	public void setPacketid(String packetId) {
		this.packetId = packetId;
	}
	
	public String getPacketid() {
		return packetId;
	}
	
	public void setGameid(int gameId) {
		this.gameId = gameId;
	}
	
	public int getGameid() {
		return gameId;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
	public int getImageId() {
		return imageId;
	}

}
