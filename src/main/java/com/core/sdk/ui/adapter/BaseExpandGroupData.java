/*
 * Holds the child rows of one expandable-list group, wrapping each child's data and state in an
 * AdapterItem and appending it in call order.
 */
package com.core.sdk.ui.adapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * 主要是用于构造ExpandableListView的父子视图数据<br>
 * C: Child Data
 * CS: Child State
 */
public class BaseExpandGroupData<C, CS> implements Serializable {

    private static final long serialVersionUID = 1l;
    /**
     * The list is final and created once, so getChildItemList returns this live list, and changes
     * made through it show in getChildCount.
     */
    private final ArrayList<AdapterItem<C, CS>> childItemList;

    public BaseExpandGroupData() {
        childItemList = new ArrayList<AdapterItem<C, CS>>();
    }

    public ArrayList<AdapterItem<C, CS>> getChildItemList() {
        return childItemList;
    }

    /**
     * 添加Item子项
     *
     * @param data
     * @param states
     */
    public void addItemChild(C data, CS states) {
        AdapterItem<C, CS> item = new AdapterItem<C, CS>(data, states);
        childItemList.add(item);
    }

    public int getChildCount() {
        return childItemList.size();
    }

}
