/*
 * Maps one row of the "_clound_info" table through ORMLite annotations, holding version text,
 * cache strings, a timeout string, an integer flag and new-book data, each behind a getter and
 * setter. The new-book names are stored as one string joined with ":::". getNewBookNameList splits
 * that string once and keeps the list in a field that has no column annotation, so the list is
 * never written to the table. Because id starts at 1, objects saved without calling setId all
 * share the key 1.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

@DatabaseTable(tableName = "_clound_info")
public class CloundInfo {

    @DatabaseField(columnName = "_id",id = true)
    private int id=1;
    @DatabaseField(columnName = "TimeNow")
    private String TimeNow;
    @DatabaseField(columnName = "CurrentVer")
    private String CurrentVer;
    @DatabaseField(columnName = "CurrentVerDesc")
    private String CurrentVerDesc;
    @DatabaseField(columnName = "CurrentVerURL")
    private String CurrentVerURL;
    @DatabaseField(columnName = "Cache_New")
    private String Cache_New;
    @DatabaseField(columnName = "Cache_Hot")
    private String Cache_Hot;
    @DatabaseField(columnName = "Cache_Related")
    private String Cache_Related;
    @DatabaseField(columnName = "Cache_Series")
    private String Cache_Series;
    @DatabaseField(columnName = "timeoutbyfixedInterface")
    private String timeoutbyfixedInterface;
    @DatabaseField(columnName = "UseUmeng")
    private int UseUmeng;
    @DatabaseField(columnName = "NewBooksNames")
    private String NewBooksNames;
    @DatabaseField(columnName = "NewBooksCount")
    private int NewBooksCount;

    /**
     * Holds the split form of NewBooksNames for reuse and has no column annotation, so it is never
     * stored.
     */
    private List<String> bookNameList;//方便使用。see【getNewBookNameList】


    public int getNewBooksCount() {
        return NewBooksCount;
    }
    public void setNewBooksCount(int newBooksCount) {
        NewBooksCount = newBooksCount;
    }
    public String getNewBooksNames() {
        return NewBooksNames;
    }

    public void setNewBooksNames(String newBooksNames) {
        NewBooksNames = newBooksNames;
    }

    public int getUseUmeng() {
        return UseUmeng;
    }

    public void setUseUmeng(int useUmeng) {
        UseUmeng = useUmeng;
    }

    public String getCache_New() {
        return Cache_New;
    }

    public void setCache_New(String cache_New) {
        Cache_New = cache_New;
    }

    public String getCache_Hot() {
        return Cache_Hot;
    }

    public void setCache_Hot(String cache_Hot) {
        Cache_Hot = cache_Hot;
    }

    public String getCache_Related() {
        return Cache_Related;
    }

    public void setCache_Related(String cache_Related) {
        Cache_Related = cache_Related;
    }

    public String getCache_Series() {
        return Cache_Series;
    }

    public void setCache_Series(String cache_Series) {
        Cache_Series = cache_Series;
    }

    public String getTimeoutbyfixedInterface() {
        return timeoutbyfixedInterface;
    }

    public void setTimeoutbyfixedInterface(String timeoutbyfixedInterface) {
        this.timeoutbyfixedInterface = timeoutbyfixedInterface;
    }

    public String getTimeNow() {
        return TimeNow;
    }

    public void setTimeNow(String timeNow) {
        TimeNow = timeNow;
    }

    public String getCurrentVer() {
        return CurrentVer;
    }

    public void setCurrentVer(String currentVer) {
        CurrentVer = currentVer;
    }

    public String getCurrentVerDesc() {
        return CurrentVerDesc;
    }

    public void setCurrentVerDesc(String currentVerDesc) {
        CurrentVerDesc = currentVerDesc;
    }

    public String getCurrentVerURL() {
        return CurrentVerURL;
    }

    public void setCurrentVerURL(String currentVerURL) {
        CurrentVerURL = currentVerURL;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** 
     * 获取新书名列表，如果【NewBooksNames】属性不存在，则返回null，如果存在则解析返回list
     */
    public List<String> getNewBookNameList(){
    		// The first list that is built is returned on every later call, even if
    		// setNewBooksNames has changed the string since then.
    		if(this.bookNameList!=null){
    			return this.bookNameList;
    		}
    		// While no names have been set, the method returns null and caches nothing, so a later
    		// call tries again.
    		if(this.NewBooksNames==null){
			return null;
		}
    		// "A:::B" gives ["A", "B"], and an empty string gives a list with one empty entry.
    		// Arrays.asList returns a list of fixed size, so calling add or remove on the result
    		// throws UnsupportedOperationException.
    		this.bookNameList=Arrays.asList(this.NewBooksNames.split(":::"));
    		return this.bookNameList;
    }


}
