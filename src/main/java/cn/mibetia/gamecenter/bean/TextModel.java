/*
 * Extends AdResponse with a single string, stored and returned unchanged.
 */
package cn.mibetia.gamecenter.bean;

public class TextModel extends AdResponse {

	private String data;

	public void setContent(String data) {
		this.data = data;
	}

	public String getContent() {
		return data;
	}

}
