/*
 * Holds the app keys, the Weibo scope list and the numeric codes that the share classes compare
 * against. Content-type codes choose how a payload is built, and platform codes choose a target.
 * Download codes become the message 'what' that downloads post back to each sharer's handler.
 */
package com.pelvarex.tvhelper.share;

public class Constants
{
	/**
	 * 是微信的
	 */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	
	/**
	 * 是微博的
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * 微博的认证回调url
	 */
	public static final String REDIRECT_URL	= "http://www.sina.com";
	/**
	 * 微博授权所需权限，多个权限用逗号分隔
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog," + "invitation_write";
	/**
	 * 是QQ的
	 */
	public static final String appID="YOUR_QQ_APP_ID";
	/**
	 * shareToWx and shareToWB both switch on these content-type codes; 5 has no branch in either,
	 * so it shares nothing.
	 */
	public static final int CONTENT_TYPE_TEXT = 2;
	public static final int CONTENT_TYPE_LINK = 3;
	public static final int CONTENT_TYPE_IMAGE = 4;
	public static final int CONTENT_TYPE_VIDEO = 5;
	public static final int SHARE_TO_WX_FRIEND_CIRCLE = 0;
	public static final int SHARE_TO_WX_FRIEND = 1;
	public static final int SHARE_TO_QZONE = 8;
	public static final int SHARE_TO_QQ = 9;
	public static final int LINK_OK = 16;
	public static final int LINK_WR = 17;
	public static final String SHARE_CACHE_PATH = "/shareCache/";
	public static final int DOWNLOAD_TYPE_IMAGE = 6;
	public static final int DOWNLOAD_TYPE_QZONE_IMAGE = 7;
	public static final int DOWNLOAD_TYPE_LINK_IMAGE = 8;
}
