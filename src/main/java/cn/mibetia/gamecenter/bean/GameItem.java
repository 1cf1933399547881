/*
 * Response that adds the server-assigned download id to the shared status and error code.
 */
package cn.mibetia.gamecenter.bean;

/**
 * 下载统计和广告事件的响应：服务器分配的下载标识(downid)
 */
public class GameItem extends AdResponse {

	private int id; // 下载标识

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
