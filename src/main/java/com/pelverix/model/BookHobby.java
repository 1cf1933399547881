/*
 * Plain holder for an integer ID, a name and an order number, each read and written only through
 * its own getter and setter.
 */
package com.pelverix.model;

public class BookHobby {
    private int ID;
    private String Name;
    private int OrderNum;
    public int getID() {
        return ID;
    }
    public String getName() {
        return Name;
    }
    public int getOrderNum() {
        return OrderNum;
    }
    public void setID(int iD) {
        ID = iD;
    }
    public void setName(String name) {
        Name = name;
    }
    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }

}
