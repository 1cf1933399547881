/*
 * Maps one row of the "_book_chapter_new" table through ORMLite. Each row is one chapter, with a
 * name, word count, coin and type integers, its order, a URL and the ID of the book it belongs to.
 * Every column is read and written only through a getter and setter pair.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_book_chapter_new")
public class OnLineChapterInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	@DatabaseField(columnName = "_id", id = true)
	private String Id;
	@DatabaseField(columnName = "_name")
	private String Name;
	@DatabaseField(columnName = "_words")
	private long Words;
	@DatabaseField(columnName = "_coin")
	private int Coin;
	@DatabaseField(columnName = "_type")
	private int Type;
	@DatabaseField(columnName = "_order")
	private int Order;// 章节顺序
	@DatabaseField(columnName = "_url")
	private String url;
	@DatabaseField(columnName = "bookId", canBeNull = false)
	private String bookId;
	
	
	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public long getWords() {
		return Words;
	}

	public void setWords(long words) {
		Words = words;
	}

	public int getCoin() {
		return Coin;
	}

	public void setCoin(int coin) {
		Coin = coin;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		Order = order;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	

}
