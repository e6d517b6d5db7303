/*
 * Holds one option of a web page's option row: a type, title, display text, icon URL and layout
 * id, all set through plain setters. Two items count as equal when their titles match.
 */
package com.nortator.academe.activity.home;

/**
 * 浏览页的选项
 *
 */
public class MenuItem {

    /**
     * 类型
     */
    private int type;

    /**
     * 标题
     */
    private String title;

    /**
     * 显示的文字
     */
    private String text;

    /**
     * 图标地址
     */
    private String iconUrl;

    /**
     * 选项的布局ID
     */
    private int layoutId;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public boolean equals(Object obj) {
        // getClass is compared, so a subclass instance never equals a plain MenuItem.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MenuItem data = (MenuItem) obj;
        // Only titles are compared: two items titled Share with different text or icons are equal.
        return title.equals(data.getTitle());
    }
}
