/*
 * Bean for one bubble: an image link, a description, money text, a show flag stored as a String
 * and a click target, plus two public title and link fields. It has only getters, setters and
 * toString.
 */
package com.torvivik.bean;

/**
 * 气泡对象
 */

public class Bubble {

    private String img;//气泡标题图片链接
    private String desc;//气泡内容描述
    private String gold;//金钱描述
    private String isShow;//是否显示气泡

    private String imgClick; //气泡点击跳转
    public String starTitle;    // 气泡标题
    public String starUrl;

    /**
     * Leaves every field null for callers that fill it through setters.
     */
    public Bubble() {
    }

    /**
     * Sets only the five private fields; starTitle and starUrl stay null.
     */
    public Bubble(String img,
                  String desc,
                  String gold,
                  String isShow,
                  String imgClick) {
        this.img = img;
        this.desc = desc;
        this.gold = gold;
        this.isShow = isShow;
        this.imgClick = imgClick;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getImgClick() {
        return imgClick;
    }

    public void setImgClick(String imgClick) {
        this.imgClick = imgClick;
    }

    /**
     * Prints img, desc, gold and isShow only; imgClick, starTitle and starUrl are left out.
     */
    @Override
    public String toString() {
        return "Bubble{" +
                "img='" + img + '\'' +
                ", desc='" + desc + '\'' +
                ", gold='" + gold + '\'' +
                ", isShow='" + isShow + '\'' +
                '}';
    }
}
