/*
 * Exposes the Weibo app key and QQ app ID as public string constants for other classes to read.
 */
package com.pribelio.prox.activity;

public class Constants {
    /**
     * 微博 appKey
     */
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * QQ App_ID
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
