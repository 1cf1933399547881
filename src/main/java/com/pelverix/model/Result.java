/*
 * Generic wrapper that carries one returned value of type T next to a version string, which stays
 * null until setVer is called.
 */
package com.pelverix.model;

public class Result<T> {
    private T returnJSON;
    private String ver=null;
    public T getReturnJSON() {
        return returnJSON;
    }
    public void setReturnJSON(T returnJSON) {
        this.returnJSON = returnJSON;
    }
    public String getVer() {
        return ver;
    }
    public void setVer(String ver) {
        this.ver = ver;
    }
}
