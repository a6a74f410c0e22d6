/*
 * Plain bean for one area entry with getters and setters. Until they are set, code is 0 and aname
 * is null.
 */
package com.belvabex.zq.model;

/**
 * One area of /area/getarealist: its code, which is the parent code (fcode) of the next level's
 * request, and its name.
 */
public class AreaModel {

    private int code;

    private String aname;

    public int getCode() {
        return code;
    }

    public String getAname() {
        return aname;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }
}
