/*
 * Holds the reader app's global constants as static strings: the names of locally stored values,
 * the device type, the WeChat app id, and the full endpoint URLs that requests are sent to. Most
 * endpoints sit on one dpbmi service on port 8080. A second group goes through a single PHP
 * script, and one upload handler has its own host. Callers read the fields directly, and the only
 * method does no lookup.
 */
package org.ixdero.readerapp.service;

import android.content.Context;

/** 
 *        定义和接口有关的全局变量
 *        包括接口名称，接口Url，token令牌名称等 
 *
 */

public class InterfaceConstants {
	//设备或用户名称
	public static final String DEVICEUUID="deviceUuid";
	//本地存储的系统变量的名称
	public static final String SYSTEMXML="systemXml";
	//登陆的令牌的存储名称
	public static final String USERTOKEN="usertoken";
	
	//设备类型，iphone,ipad,android
	public static final String DEVICETYPE="android";
	
	//主服务器请求地址
	public static final String BASEURL="https://portal.example/ilink";	//Url的base
	
	//微信AppId
	public static final String APPID="YOUR_WECHAT_APP_ID";
	
	//服务器下载分享页面
	public static final String SHAREREDIRECT="http://www.share.example/shareredirect.php?url=http://www.sina.com.cn&title=test";
	
	//国际化取值
	public static String Language(Context context){
		// Ignores the context and returns the same literal on every call, so callers get no
		// per-locale value from it.
		return "";
	}
	
	//用户登陆接口URL
	public static final String LOGIN="https://203.0.113.10:8080/dpbmi/login";
	//设备绑定接口
	public static final String USERDEVICEBIND="https://203.0.113.10:8080/dpbmi/device/bind";
	//设备解除绑定接口
	public static final String USERDEVICEUNBIND="https://203.0.113.10:8080/dpbmi/device/unbind";		
	//获取个人信息
	public static final String PERSONINFO="https://203.0.113.10:8080/dpbmi/people";			
	//更新个人信息
	public static final String UPDATEPERSONINFO="https://203.0.113.10:8080/dpbmi/people/update";
	//用户注销接口URL
	public static final String LOGOUT="https://203.0.113.10:8080/dpbmi/logout";
	//更新设备令牌
	public static final String UPDATEDEVTOKEN="https://203.0.113.10:8080/dpbmi/updateDevToken";
	//令牌有效性检查
	public static final String PERSONINFOSTATUS="https://203.0.113.10:8080/dpbmi/token/valid";
	//令牌计数
	public static final String PERSONCOUNTSTATUS="https://203.0.113.10:8080/dpbmi/token/count";
	/**
	 * Same PHP script as the four entries below; only the act query parameter picks the operation.
	 */
	public static final String SHWOCONFIRMIMG="https://userapi.example/userinterface.php?act=shwoconfirmimg";

	public static final String MODIFYPASSWORD="https://userapi.example/userinterface.php?act=modifypassword";			//修改密码接口	
	/**
	 * The act value keeps its capital U as written; it must match what the script expects exactly.
	 */
	public static final String UPLOADHEADIMG="https://userapi.example/userinterface.php?act=Uploadheadimg";			//上传头像
	public static final String GETCUSERINFO="https://userapi.example/userinterface.php?act=getcuserinfo";			//获取用户信息
	public static final String SETUSERINFO="https://userapi.example/userinterface.php?act=setuserinfo";			//用户信息更新
	
	/**
	 * Image upload uses its own host and an .ashx handler, not the dpbmi service.
	 */
	public static final String UPLOADMANAGER="https://203.0.113.20/UploadManager.ashx";			//图片上传
	
	//个人中心
	public static final String REGISTER="https://203.0.113.10:8080/dpbmi/register";			//注册
	public static final String FEEDBACK="https://203.0.113.10:8080/dpbmi/feedback";		//反馈
	/**
	 * Lists orders; placing an order goes to the orders/add path further down.
	 */
	public static final String ORDERS="https://203.0.113.10:8080/dpbmi/orders";				//订单
	public static final String CHARTS="https://203.0.113.10:8080/dpbmi/charts";
	
	//图书服务
	public static final String SEARCH="https://203.0.113.10:8080/dpbmi/search";											//搜索
	/**
	 * Each dpbmi URL repeats the full host prefix in its own string rather than building on
	 * BASEURL, so a host change means editing every entry.
	 */
	public static final String RECOMMEND="https://203.0.113.10:8080/dpbmi/recommend";									//推荐
	public static final String BOOKCERT="https://203.0.113.10:8080/dpbmi/book/cert";									//请求凭证
	public static final String CATEGORY="https://203.0.113.10:8080/dpbmi/category";	//分类
	public static final String FAVORITE="https://203.0.113.10:8080/dpbmi/favorite";								//收藏
	/**
	 * Add and delete extend the favorite path with an action segment, the same pattern as
	 * orders/add and reviews/add.
	 */
	public static final String FAVORITEADD="https://203.0.113.10:8080/dpbmi/favorite/add";
	public static final String FAVORITEDELETE="https://203.0.113.10:8080/dpbmi/favorite/delete";
	
	//公钥上传接口
	public static final String PUBKEYADD="https://203.0.113.10:8080/dpbmi/pubkey/add";
	//下单
	public static final String ORDERS_BUY="https://203.0.113.10:8080/dpbmi/orders/add";
	//添加评论
	public static final String REVIEWS_ADD="https://203.0.113.10:8080/dpbmi/reviews/add";
	//查看评论
	public static final String REVIEWS_SEE="https://203.0.113.10:8080/dpbmi/reviews";
	//创建交易
	public static final String TRADE_CREATE="https://203.0.113.10:8080/dpbmi/trade/create";
	
	/**
	 * Free titles; the last dpbmi endpoint, on the same host and port as the rest.
	 */
	public static final String FREE="https://203.0.113.10:8080/dpbmi/free";	//免费
	
}
