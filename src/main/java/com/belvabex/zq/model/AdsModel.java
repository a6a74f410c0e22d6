/*
 * Data holder for one advertisement entry: title, body text, picture, creation time and a jump
 * target given as a type plus a URL or an id. Fastjson annotations map its lower-case JSON keys to
 * the camel-case fields, and the getters and setters read and write those fields one to one.
 */
package com.belvabex.zq.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * ads
 */
public class AdsModel  {

    public static final String TAG_RECOMMEND = "GALVARIX_MPADS";

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * 图片
     */
    private String pic;

    /**
     * Fastjson reads and writes the JSON key jumptype here; if that key is absent, the int keeps
     * its default of 0.
     */
    @JSONField(name = "jumptype")
    private int jumpType;

    @JSONField(name = "jumpurl")
    private String jumpUrl;

    @JSONField(name = "jumpmpid")
    private String jumpMpId;

    /**
     * 创建时间
     */
    @JSONField(name = "creatat")
    private String createAt;


    public String getContent() {
        return content;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getJumpMpId() {
        return jumpMpId;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setJumpMpId(String jumpMpId) {
        this.jumpMpId = jumpMpId;
    }

    @Override
    public String toString() {
        // Every field is printed in declaration order; string fields are wrapped in single quotes,
        // so a null one shows as 'null' and an empty one as ''.
        return "AdsModel{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", pic='" + pic + '\'' +
                ", jumpType=" + jumpType +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", jumpMpId='" + jumpMpId + '\'' +
                ", createAt='" + createAt + '\'' +
                '}';
    }
}
