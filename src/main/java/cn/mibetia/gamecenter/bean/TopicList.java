/*
 * Extends AdResponse with a list of GameItem, kept as the caller's reference with no copying.
 */
package cn.mibetia.gamecenter.bean;

import cn.mibetia.gamecenter.model.GameItem;

import java.util.List;

public class TopicList extends AdResponse {
	
	private List<GameItem> data;

	public List<GameItem> getItems() {
		return data;
	}

	public void setItems(List<GameItem> data) {
		this.data = data;
	}
	
}
