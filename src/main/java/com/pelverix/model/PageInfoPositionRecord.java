/*
 * Maps one row of "_PageInfoPositionRecord" through ORMLite and is also used as an adapter entity.
 * A record marks a span of text inside one chapter with a start and an end pair, each pair being
 * an index of a showable unit and an offset within that unit. It also stores the start of the page
 * where the span was made, plus the selected text, remark text, title, an action type and a
 * creation time. isEq and toStr use only the position fields, and clone copies every field.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_PageInfoPositionRecord")
public class PageInfoPositionRecord implements AdapterEntity, Serializable,
		Cloneable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "rid", id = true)
	private String rid;

	@DatabaseField(columnName = "bookId")
	private String bookId;

	@DatabaseField(columnName = "chapterIndex")
	private int chapterIndex = 0;

	@DatabaseField(columnName = "startShowableIndex")
	private int startShowableIndex = 0;

	@DatabaseField(columnName = "startIndexOfShowable")
	private int startIndexOfShowable = 0;

	@DatabaseField(columnName = "endShowableIndex")
	private int endShowableIndex = 0;

	@DatabaseField(columnName = "endIndexOfShowable")
	private int endIndexOfShowable = 0;

	/**
	 * 见【ACTION_TYPE_*】
	 */
	@DatabaseField(columnName = "actionType")
	private int actionType = -1;

	@DatabaseField(columnName = "pageStartShowableIndex")
	private int pageStartShowableIndex = 0;

	@DatabaseField(columnName = "pageStartIndexOfShowable")
	private int pageStartIndexOfShowable = 0;

	@DatabaseField(columnName = "chapterTitle")
	private String chapterTitle;

	@DatabaseField(columnName = "originalText")
	private String originalText;

	@DatabaseField(columnName = "remarksText")
	private String remarksText;

	@DatabaseField(columnName = "createTime")
	private long createTime;

	@DatabaseField(columnName = "selectText")
	private String selectText;

	public final static int ACTION_TYPE_NOTES = 1;
	public final static int ACTION_TYPE_HIGH = 2;
	public final static int ACTION_TYPE_ALL = 100;

	public PageInfoPositionRecord() {
	}

	/**
	 * Sets the chapter, span and page-start fields. rid, bookId, the text fields and createTime
	 * are left unset, and actionType stays -1.
	 */
	public PageInfoPositionRecord(int startShowableIndex,
			int startIndexOfShowable, int endShowableIndex,
			int endIndexOfShowable, int chapterIndex,
			int pageStartShowableIndex, int pageStartIndexOfShowable) {
		this();
		this.startShowableIndex = startShowableIndex;
		this.startIndexOfShowable = startIndexOfShowable;
		this.endShowableIndex = endShowableIndex;
		this.endIndexOfShowable = endIndexOfShowable;
		this.chapterIndex = chapterIndex;
		this.pageStartShowableIndex = pageStartShowableIndex;
		this.pageStartIndexOfShowable = pageStartIndexOfShowable;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getStartShowableIndex() {
		return startShowableIndex;
	}

	public int getStartIndexOfShowable() {
		return startIndexOfShowable;
	}

	public int getEndShowableIndex() {
		return endShowableIndex;
	}

	public int getEndIndexOfShowable() {
		return endIndexOfShowable;
	}

	public void setStartShowableIndex(int startShowableIndex) {
		this.startShowableIndex = startShowableIndex;
	}

	public void setStartIndexOfShowable(int startIndexOfShowable) {
		this.startIndexOfShowable = startIndexOfShowable;
	}

	public void setEndShowableIndex(int endShowableIndex) {
		this.endShowableIndex = endShowableIndex;
	}

	public void setEndIndexOfShowable(int endIndexOfShowable) {
		this.endIndexOfShowable = endIndexOfShowable;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getPageStartShowableIndex() {
		return pageStartShowableIndex;
	}

	public void setPageStartShowableIndex(int pageStartShowableIndex) {
		this.pageStartShowableIndex = pageStartShowableIndex;
	}

	public int getPageStartIndexOfShowable() {
		return pageStartIndexOfShowable;
	}

	public void setPageStartIndexOfShowable(int pageStartIndexOfShowable) {
		this.pageStartIndexOfShowable = pageStartIndexOfShowable;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getOriginalText() {
		return originalText;
	}

	public void setOriginalText(String originalText) {
		this.originalText = originalText;
	}

	public String getRemarksText() {
		return remarksText;
	}

	public void setRemarksText(String remarksText) {
		this.remarksText = remarksText;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSelectText() {
		return selectText;
	}

	public void setSelectText(String selectText) {
		this.selectText = selectText;
	}

	/**
	 * Returns true when the chapter and all four span fields match. The page start, rid, bookId,
	 * actionType and the text fields are not compared, and passing null throws
	 * NullPointerException.
	 */
	public boolean isEq(PageInfoPositionRecord ppRecord) {

		boolean startShowEq = this.startShowableIndex == ppRecord
				.getStartShowableIndex();

		boolean startIndexEq = this.startIndexOfShowable == ppRecord
				.getStartIndexOfShowable();

		boolean endShowEq = this.endShowableIndex == ppRecord
				.getEndShowableIndex();

		boolean endIndexEq = this.endIndexOfShowable == ppRecord
				.getEndIndexOfShowable();

		boolean chapterIndexEq = this.chapterIndex == ppRecord
				.getChapterIndex();

		return startShowEq && startIndexEq && endShowEq && endIndexEq
				&& chapterIndexEq;

	}
	
	public String toStr()
	{
		// The chapter and the two showable indexes come before the two offsets, so chapter 3,
		// showables 1 to 2 and offsets 5 to 9 with page start (0, 4) give "3-1-2-5-9[0,4]".
		String str=getChapterIndex()+"-"+getStartShowableIndex()+"-"+getEndShowableIndex()+"-"+getStartIndexOfShowable()+"-"+getEndIndexOfShowable();
		str+="["+getPageStartShowableIndex()+","+getPageStartIndexOfShowable()+"]";
		return str;
	}

	@Override
	public PageInfoPositionRecord clone() {
		PageInfoPositionRecord ppr = null;
		try {
			// Object.clone copies each field as it stands, so the copy shares the same String
			// objects. Because the class is Cloneable, this call does not throw
			// CloneNotSupportedException.
			ppr = (PageInfoPositionRecord) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ppr;
	}

}
