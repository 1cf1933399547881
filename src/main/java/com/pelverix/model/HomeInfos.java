package com.pelverix.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hot page's sections (GetHomeInfos): their order, their display names and each one's books.
 * createTime is when the copy was fetched, for the cache.
 */
public class HomeInfos {

    private List<String> orderList;
    private Map<String, String> keyNameMap;
    private HashMap<String, List<Book>> bookListMap;
    private long createTime;

    public List<String> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<String> orderList) {
        this.orderList = orderList;
    }

    public Map<String, String> getKeyNameMap() {
        return keyNameMap;
    }

    public void setKeyNameMap(Map<String, String> keyNameMap) {
        this.keyNameMap = keyNameMap;
    }

    public HashMap<String, List<Book>> getBookListMap() {
        return bookListMap;
    }

    public void setBookListMap(HashMap<String, List<Book>> bookListMap) {
        this.bookListMap = bookListMap;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
