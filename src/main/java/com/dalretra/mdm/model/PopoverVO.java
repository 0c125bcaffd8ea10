/*
 * Holds one popover's settings: its name, content given as a url or as data with a type, position,
 * size, font size and a flag, along with the view objects that show it. The short constructor sets
 * only the name and geometry, leaving the content fields null and the font size zero. The long one
 * sets every setting but leaves the views unset.
 */
package com.dalretra.mdm.model;

import android.webkit.WebView;

import com.dalretra.mdm.view.PullToRefreshWebView;

import java.io.Serializable;

public class PopoverVO implements Serializable {

    private static final long serialVersionUID = 1870993840465681552L;
    
    /** popover 名称 */
    public String inPopName;
    /** popover 入 url */
    public String url;
    /** popover 入 数据 */
    public String data;
    /** popover 入 类型 */
    public String DataType;
    /** popover 窗口在其 parent 中的位置 */
    public int x;
    public int y;
    /** popover 窗口的宽度 */
    public int width;
    /** popover 窗口的高度 */
    public int height;
    /** popover 内容的字体大小 */
    public int fontSize;
    public String flag;
    /** popover 所对应的 webview */
    public WebView popWebView;
    /**
     * Set by neither constructor, so it stays 0 until assigned.
     */
    public int listIndex;
    
    /**
     * Set by neither constructor; it is null until assigned.
     */
    public PullToRefreshWebView pullToRefreshWebView;
    
    public PopoverVO(String inPopName, int x, int y, int width, int height) {
        super();
        this.inPopName = inPopName;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public PopoverVO(String inPopName, String inDataType, String url, String data, int x, int y,
            int width, int height, int fontSize, String flag) {
        super();
        this.inPopName = inPopName;
        this.DataType = inDataType;
        this.url = url;
        this.data = data;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fontSize = fontSize;
        this.flag = flag;
    }
}
