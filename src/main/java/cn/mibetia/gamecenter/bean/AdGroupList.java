/*
 * Extends AdResponse with a list of PacketInfo, kept as the caller's reference with no copying.
 */
package cn.mibetia.gamecenter.bean;

import cn.mibetia.gamecenter.model.PacketInfo;

import java.util.List;

public class AdGroupList extends AdResponse {

	private List<PacketInfo> data;

	public List<PacketInfo> getItems() {
		return data;
	}

	public void setItems(List<PacketInfo> data) {
		this.data = data;
	}

}
