/*
 * Extends AdResponse with one list of EWanAdItem that is stored and returned without copying.
 */
package cn.mibetia.gamecenter.bean;

import cn.mibetia.gamecenter.open.EWanAdItem;

import java.util.List;

public class AdFeedList extends AdResponse {

	private List<EWanAdItem> data;

	public List<EWanAdItem> getItems() {
		return data;
	}

	public void setItems(List<EWanAdItem> data) {
		this.data = data;
	}

}
