package cn.mibetia.gamecenter.model;

/**
 * Plain holder for one packet entry. Accessors are spelled getPacketid and getGameid.
 */
public class PacketInfo {
	private String packetId;
	private int gameId;
	private String downloadUrl;
	private int versionCode;
	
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
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

}
