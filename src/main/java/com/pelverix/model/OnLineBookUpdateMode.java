/*
 * Serializable holder for a book ID string and an integer last order number, each read and written
 * through its getter and setter.
 */
package com.pelverix.model;

import java.io.Serializable;

public class OnLineBookUpdateMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookID;

	private int lastOrderNum;

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public int getLastOrderNum() {
		return lastOrderNum;
	}

	public void setLastOrderNum(int lastOrderNum) {
		this.lastOrderNum = lastOrderNum;
	}

}
