/*
 * Plain data holder for one app entry: six string fields, each with a getter and a setter and no
 * other logic.
 */
package com.lornerex.datamodel;

public class MoreApp {
    /**
     * Every field starts null and the setters accept any value, including null, so code reading
     * these getters must allow for null.
     */
    private String des;
    private String developer;
    private String linkBanner;
    private String linkIcon;
    private String packageName;
    private String title;

    public String getDes() {
        return this.des;
    }

    public String getDeveloper() {
        return this.developer;
    }

    public String getLinkBanner() {
        return this.linkBanner;
    }

    public String getLinkIcon() {
        return this.linkIcon;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setLinkBanner(String linkBanner) {
        this.linkBanner = linkBanner;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
