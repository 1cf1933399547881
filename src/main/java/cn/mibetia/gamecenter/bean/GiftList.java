/*
 * Extends AdResponse with a list of CategoryItem, stored by reference and returned without
 * copying.
 */
package cn.mibetia.gamecenter.bean;

import cn.mibetia.gamecenter.model.CategoryItem;

import java.util.List;

public class GiftList extends AdResponse {
	
	private List<CategoryItem> data;

	public List<CategoryItem> getItems() {
		return data;
	}

	public void setItems(List<CategoryItem> data) {
		this.data = data;
	}
	
}
