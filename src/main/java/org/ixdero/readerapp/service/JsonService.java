package org.ixdero.readerapp.service;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralritia.books.utils.HttpClientUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.ixdero.readerapp.bean.All1ReviewBean;
import org.ixdero.readerapp.bean.Book1Bean;
import org.ixdero.readerapp.bean.Data1ItemsBean;
import org.ixdero.readerapp.bean.Key1DataBean;
import org.ixdero.readerapp.bean.People1InfoDataBean;
import org.ixdero.readerapp.bean.Result1Bean;
import org.ixdero.readerapp.bean.Result1BeanBuy;
import org.ixdero.readerapp.bean.Token1KeyBean;
import org.json.JSONObject;

/**
 * None of the request methods read or write the instance fields, and each opens and closes its own
 * HttpClient, so one instance can serve request after request with no set-up call first.
 */
public class JsonService {
	private boolean netFlag = true;
	private int MAX_PROGRESS = 0;
	private int progress = 0;
	// 下载监听器
	private OnProgressListener onProgressListener;
	AppDbHelper appDbHelper;
	String userId;

	public JsonService() {
	}

	public JsonService(boolean netFlag) {
		this.netFlag = netFlag;
	}

	// 下载监听器
	public void setOnProgressListener(OnProgressListener listener) {
		this.onProgressListener = listener;
	}

	public int getProgress() {
		return this.progress;
	}

	// 设置最大进度
	public void setMAX_PROGRESS(int progress) {
		MAX_PROGRESS = progress;
	}

	// 请求url获得json数据
	public static String getContentJson(String path) throws Exception {
		// Despite the GET-like name, the request goes out as an HTTP POST carrying no entity. The
		// path is passed through HttpClientUtils.toServer before use, and the reply text is
		// collected into sb.
		StringBuffer sb = new StringBuffer();
		// 1.建立请求
		HttpPost httpRequest = new HttpPost(HttpClientUtils.toServer(path));
		// 2.获得响应
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// 添加链接超时 和 请求超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 1 * 1000);
		// Connecting gives up after 1000 ms and reading stalls after 5000 ms (5 * 1 * 1000). The
		// two POST helpers below set no timeouts, so they keep HttpClient's defaults.
		HttpConnectionParams.setSoTimeout(httpParams, 5 * 1 * 1000);
		Log.i("infor", "timeout");
		// Network failures and timeouts propagate from here as exceptions, because the method
		// declares throws Exception.
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		Log.i("infor", "执行请求");
		// 3.判断是否请求成功
		HttpEntity entity = httpResponse.getEntity();
		// The body is read only for a 200 status with an entity present; otherwise sb stays empty
		// and "" is returned. Callers that pass "" straight to ObjectMapper.readValue then throw,
		// while those that test TextUtils.isEmpty first return null.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity != null) {
			// 取出相应字符串
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
			String line = "";
			// Lines are appended with no separator. JSON needs no line breaks between tokens and
			// cannot hold raw ones inside strings, so the parsed values are unchanged. The reader
			// uses the platform default charset, which is UTF-8 on Android.
			while ((line = reader.readLine()) != null) { // 判断 读取下一行
				sb.append(line);
			}
			reader.close();
		}
		// The client is created per call, so shutting down its connection manager here releases
		// that call's connections before the text is returned.
		httpClient.getConnectionManager().shutdown();
		return sb.toString();
	}

	// post请求 获得json数据
	public static String postContentJson(String path, List<NameValuePair> nvps)
			throws Exception {
		// Sends nvps as an application/x-www-form-urlencoded body with UTF-8 percent-encoding.
		// Both the non-200 case and a missing entity leave the result as "".
		HttpPost httpRequest = new HttpPost(HttpClientUtils.toServer(path));
		// UrlEncodedFormEntity encode 编码
		HttpEntity formEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
		// 封装好的添加服务器需要参数
		httpRequest.setEntity(formEntity);
		// 注意配置
		httpRequest.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		// 得到响应请求
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		// 获取响应返回的实体 和状态码
		HttpEntity entity = httpResponse.getEntity();
		StringBuffer sb = new StringBuffer();
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// 取出相应字符串
			if (entity != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent()));
				String line = "";
				while ((line = reader.readLine()) != null) { // 判断 读取下一行
					sb.append(line);
				}
				reader.close();
			}
		}
		httpClient.getConnectionManager().shutdown();
		return sb.toString();
	}

	/**
	 * json字符串定义: postContentJsonBody 请求方法如下 body = "{\"title\":\"" + title +
	 * "\", \"typeId\":\"" + typeId + "\", \"content\":\"" + content + "\"}";
	 */
	// post请求直接传递body json数据
	public static String postContentJsonBody(String path, String body)
			throws Exception {
		// Same flow as postContentJson, but the caller-built body string is sent verbatim as
		// application/json, so the caller is responsible for its escaping and quoting.
		HttpPost httpRequest = new HttpPost(HttpClientUtils.toServer(path));
		// The charset named here matches the UTF-8 that the StringEntity below uses to encode the
		// body.
		httpRequest.setHeader("Content-Type",
				"application/json; charset=utf-8");// 设置http活动头信息
		// Encoded as UTF-8, as the Content-Type header says; free-text fields elsewhere also go
		// through convert.
		HttpEntity formEntity = new StringEntity(body, "UTF-8");// 获取合法的请求实体。
		// 封装好的添加服务器需要参数
		httpRequest.setEntity(formEntity);
		// 得到响应请求
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		// 获取响应返回的实体 和状态码
		HttpEntity entity = httpResponse.getEntity();
		StringBuffer sb = new StringBuffer();
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// 取出相应字符串
			if (entity != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent()));
				String line = "";
				while ((line = reader.readLine()) != null) { // 判断 读取下一行
					sb.append(line);
				}
				reader.close();
			}
		}
		httpClient.getConnectionManager().shutdown();
		return sb.toString();
	}

	/**
	 * 获取活动图片
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getEventImg(List<String> paramList) throws Exception {
		// Joins the ids with commas after a single "&ddocnames=" prefix, so ["x","y"] gives
		// "&ddocnames=x,y" and an empty list leaves only "&ddocnames=". The ids are not
		// URL-encoded.
		String videoids = "&ddocnames=";
		int i = 0;
		for (String id : paramList) {
			if(i == 0){
				videoids += id;
			}else{
				videoids += ","+id;
			}
			i++;
		}
		String urls = "https://portal.example/userinterface.php?act=shwoconfirmimg"
				+ videoids;
		// Returns the raw response text without parsing it; "" means a non-200 reply.
		String jsonData = getContentJson(urls);
		return jsonData;
	}

	/**
	 * 3 回传购买咨询信息
	 *
	 */
	public String getPurchaseConsult(String... params) throws Exception {
		// params must hold at least six values, in the order email, industry, phone, productName,
		// projectDesc, realname; fewer throws ArrayIndexOutOfBoundsException.
		String urls = "https://portal.example/userinterface.php?act=shwoconfirmimg";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 提交给 服务器的格式
		nvps.add(new BasicNameValuePair("email", params[0]));
		nvps.add(new BasicNameValuePair("industry", params[1]));
		nvps.add(new BasicNameValuePair("phone", params[2]));
		nvps.add(new BasicNameValuePair("productName", params[3]));
		nvps.add(new BasicNameValuePair("projectDesc", params[4]));
		nvps.add(new BasicNameValuePair("realname", params[5]));
		String jsonData = postContentJson(urls, nvps);
		// 转换成JsonObject
		JSONObject jsonobj = new JSONObject(jsonData);
		// new JSONObject throws JSONException on an empty or non-object reply, and getString
		// throws if "status" is absent.
		return jsonobj.getString("status");
	}

	/**
	 * 获取推荐数据 - 拼接url
	 * 
	 * hotspot - 热点书籍 (@see Result1Bean.class), other - 剩余
	 */
	public Map<String, List<Data1ItemsBean>> getRecommend(String userTail)
			throws Exception {
		// userTail is appended exactly as given, so it must already start the query, for example
		// with "?", and carry any encoding it needs.
		String url = "https://203.0.113.10:8080/dpbmi/recommend" + userTail;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		// With this feature off, reply fields that have no matching property in Result1Bean are
		// skipped instead of failing the whole parse. The same setting is repeated before every
		// readValue in this class.
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bean = objectMapper.readValue(jsonData, Result1Bean.class);
		// 处理bean
		List<Data1ItemsBean> hotspotList = new ArrayList<Data1ItemsBean>();
		List<Data1ItemsBean> otherList = new ArrayList<Data1ItemsBean>();
		// Assumes the reply has a data object with an items list; if either is missing, the loop
		// below fails with a NullPointerException.
		List<Data1ItemsBean> itemList = bean.getData().getItems();
		for (Data1ItemsBean item : itemList) {
			// The match is exact and case-sensitive. An item whose type is null or anything other
			// than "hotspot" lands in otherList, so every item goes to exactly one list and keeps
			// its order.
			if ("hotspot".equals(item.getType())) {
				hotspotList.add(item);
			} else {
				otherList.add(item);
			}
		}
		Map<String, List<Data1ItemsBean>> map = new HashMap<String, List<Data1ItemsBean>>();
		// Both keys are always put, so callers can read either list without a null check; a list
		// may be empty.
		map.put("hotspotList", hotspotList);
		map.put("otherList", otherList);
		return map;
	}

	/**
	 * 免费数据 - 拼接url
	 * 
	 * hotspot - 热点书籍 (@see Result1Bean.class), other - 剩余
	 */
	public Map<String, List<Data1ItemsBean>> getFree(String userTail)
			throws Exception {
		// Same partition as getRecommend, applied to the free endpoint's reply.
		String url = "https://203.0.113.10:8080/dpbmi/free" + userTail;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bean = objectMapper.readValue(jsonData, Result1Bean.class);
		// 处理bean
		List<Data1ItemsBean> hotspotList = new ArrayList<Data1ItemsBean>();
		List<Data1ItemsBean> otherList = new ArrayList<Data1ItemsBean>();
		List<Data1ItemsBean> itemList = bean.getData().getItems();
		for (Data1ItemsBean item : itemList) {
			if ("hotspot".equals(item.getType())) {
				hotspotList.add(item);
			} else {
				otherList.add(item);
			}
		}
		Map<String, List<Data1ItemsBean>> map = new HashMap<String, List<Data1ItemsBean>>();
		map.put("hotspotList", hotspotList);
		map.put("otherList", otherList);
		return map;
	}

	/**
	 * 排行榜
	 */
	public Result1Bean getCharts(String userTail) throws Exception {
		// Returns the parsed Result1Bean unsplit; an empty reply makes readValue throw.
		String url = "https://203.0.113.10:8080/dpbmi/charts" + userTail;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bean = objectMapper.readValue(jsonData, Result1Bean.class);
		return bean;
	}

	/**
	 * 排行榜详情 - 拼接url参数
	 */
	public Result1Bean getChartsDetail(String userTail, String id,
			String startIndex, String count) throws Exception {
		// Each non-empty argument adds one pair and null or empty ones are left out. Unlike the
		// keyword in getSearchDetail, id, startIndex and count are not URL-encoded.
		String params = "?";
		// 拼接URL参数
		if (!TextUtils.isEmpty(id)) {
			params += params.equals("?" != null) ? "?id=" + id : "&id=" + id;
		}
		if (!TextUtils.isEmpty(startIndex)) {
			params += params.equals("?" != null) ? "?startIndex=" + startIndex
					: "&startIndex=" + startIndex;
		}
		if (!TextUtils.isEmpty(count)) {
			params += params.equals("?" != null) ? "?count=" + count : "&count="
					+ count;
		}
		String url = "https://203.0.113.10:8080/dpbmi/charts" + params;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bean = objectMapper.readValue(jsonData, Result1Bean.class);
		return bean;
	}

	public Result1Bean getCategory(String userTail) throws Exception {
		// userTail is appended unchanged, in the same way as getRecommend.
		String url = "https://203.0.113.10:8080/dpbmi/category" + userTail;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bean = objectMapper.readValue(jsonData, Result1Bean.class);
		return bean;
	}

	/**
	 * 分类详情 - 拼接url参数
	 */
	public Result1Bean getCategoryDetail(String userTail, String id,
			String startIndex, String count) throws Exception {
		// Builds its query the same way as getChartsDetail, but sends it to the category endpoint.
		String params = "?";
		// 拼接URL参数
		if (!TextUtils.isEmpty(id)) {
			params += params.equals("?" != null) ? "?id=" + id : "&id=" + id;
		}
		if (!TextUtils.isEmpty(startIndex)) {
			params += params.equals("?" != null) ? "?startIndex=" + startIndex
					: "&startIndex=" + startIndex;
		}
		if (!TextUtils.isEmpty(count)) {
			params += params.equals("?" != null) ? "?count=" + count : "&count="
					+ count;
		}
		String url = "https://203.0.113.10:8080/dpbmi/category" + params;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bean = objectMapper.readValue(jsonData, Result1Bean.class);
		return bean;
	}

	/**
	 * 搜索 - 拼接url
	 */
	public Result1Bean getSearch(String userTail) throws Exception {
		// userTail must carry the whole query, including any encoding of the search text.
		String url = "https://203.0.113.10:8080/dpbmi/search" + userTail;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bean = objectMapper.readValue(jsonData, Result1Bean.class);
		return bean;
	}

	/**
	 * 搜索详情 - 拼接url参数
	 */
	public Result1Bean getSearchDetail(String userTail, String keyword,
			String startIndex, String count) throws Exception {
		String params = "?";
		// 拼接URL参数
		if (!TextUtils.isEmpty(keyword)) {
			// The keyword is percent-encoded as UTF-8 before it is added, so "a b" becomes "a+b"
			// and non-ASCII text becomes %XX sequences.
			keyword = URLEncoder.encode(keyword, "UTF-8");
			params += params.equals("?" != null) ? "?keyword=" + keyword
					: "&keyword=" + keyword;
		}
		if (!TextUtils.isEmpty(startIndex)) {
			params += params.equals("?" != null) ? "?startIndex=" + startIndex
					: "&startIndex=" + startIndex;
		}
		if (!TextUtils.isEmpty(count)) {
			params += params.equals("?" != null) ? "?count=" + count : "&count="
					+ count;
		}
		String url = "https://203.0.113.10:8080/dpbmi/search" + params;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bean = objectMapper.readValue(jsonData, Result1Bean.class);
		return bean;
	}

	/**
	 * 1.1-登录
	 * 
	 * @param username
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public Result1Bean postLogin(String username, String password,
			String devType, String devSerialNo, String appName,
			String appVersion) throws Exception {
		// 添加参数
		String body = "{\"username\": " + JSONObject.quote(username)
				+ ",\"password\": " + JSONObject.quote(password)
				+ ",\"devType\": " + JSONObject.quote(devType)
				+ ",\"devSerialNo\": " + JSONObject.quote(devSerialNo)
				+ ",\"appName\": " + JSONObject.quote(appName)
				+ ",\"appVersion\": " + JSONObject.quote(appVersion) + "}";
		// The body string above is built by hand. JSONObject.quote escapes quotes, backslashes and
		// control characters in each value and adds the surrounding quotes, so a password
		// containing a quote still gives valid JSON.
		String urls = "https://203.0.113.10:8080/dpbmi/login";
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// A non-200 reply leaves jsonData empty, and readValue then throws instead of returning a
		// bean.
		Result1Bean lbean = objectMapper.readValue(jsonData, Result1Bean.class);
		return lbean;
	}

	/**
	 * 1.2-登出 {"token": "..."}
	 * 
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public Result1Bean logoutPost(String token) throws Exception {
		// 添加参数
		String body = "{\"token\": " + JSONObject.quote(token) + "}";
		// The body holds only the token, quoted with JSONObject.quote.
		String urls = "https://203.0.113.10:8080/dpbmi/logout";
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean lbean = objectMapper.readValue(jsonData, Result1Bean.class);
		return lbean;
	}

	/**
	 * 1.3-注册
	 * 
	 * @param username
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public Result1Bean postRegister(String username, String password,
			String devType, String devSerialNo, String appName, String appVersion)
			throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// 添加参数
		String body = "{\"username\": " + JSONObject.quote(username)
				+ ",\"password\": " + JSONObject.quote(password)
				+ ",\"devType\": " + JSONObject.quote(devType)
				+ ",\"devSerialNo\": " + JSONObject.quote(devSerialNo)
				+ ",\"appName\": " + JSONObject.quote(appName)
				+ ",\"appVersion\": " + JSONObject.quote(appVersion) + "}";
		// The body has the same six fields as postLogin; only the endpoint differs.
		String urls = "https://203.0.113.10:8080/dpbmi/register";

		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean rbean = objectMapper
				.readValue(jsonData, Result1Bean.class);
		return rbean;
	}

	/**
	 * 1.4-绑定设备
	 * 
	 * @param token
	 * 
	 * @return
	 * @throws Exception
	 */
	public Result1Bean postUserDeviceBind(String token, String devType,
			String devSerialNo, String appName, String appVersion)
			throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		/*
		 * 请求网址： /dpbmi/device/bind 请求方式： POST
		 */

		String urls = "https://203.0.113.10:8080/dpbmi/device/bind";
		
		// Same fields as login, with the token in place of username and password.
		String body = "{\"token\": " + JSONObject.quote(token)
				+ ",\"devType\": " + JSONObject.quote(devType)
				+ ",\"devSerialNo\": " + JSONObject.quote(devSerialNo)
				+ ",\"appName\": " + JSONObject.quote(appName)
				+ ",\"appVersion\": " + JSONObject.quote(appVersion) + "}";
		
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean rbean = null;
		// An empty reply, meaning non-200 or no entity, gives null here instead of a parse
		// exception, so callers must check the result for null.
		if (!TextUtils.isEmpty(jsonData)) {
			rbean = objectMapper.readValue(jsonData, Result1Bean.class);
		}
		return rbean;
	}

	/**
	 * 1.5-更新设备token
	 * 
	 * @param token
	 * 
	 * 
	 * @return
	 * @throws Exception
	 */
	public Result1Bean postUpdateDevToken(String token, String devType,
			String devToken) throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		/*
		 * 请求网址： /dpbmi/updateDevToken 请求方式： POST
		 */
		// 添加参数
	String urls = "https://203.0.113.10:8080/dpbmi/updateDevToken";
		 // The three values are quoted with JSONObject.quote; as in postUserDeviceBind, an empty
		 // reply leaves rbean null.
		 String body = "{\"token\": " + JSONObject.quote(token)
				  + ",\"devType\": " + JSONObject.quote(devType)
				  + ",\"devToken\": " + JSONObject.quote(devToken) + "}";
		  String jsonData = postContentJsonBody(urls , body );
		  ObjectMapper objectMapper = new ObjectMapper();
		  objectMapper.configure( DeserializationFeature.
		  FAIL_ON_UNKNOWN_PROPERTIES, false); Result1Bean rbean = null; if
		  (!TextUtils.isEmpty(jsonData)) { rbean =
		  objectMapper.readValue(jsonData, Result1Bean.class); } 

		return rbean;
	}

	/**
	 * 1.6-添加公钥 Token1KeyBean.class 转换
	 */

	public Result1Bean postPubkeyAdd(String token, String pubkey)
			throws Exception {
		/*
		 * 请求网址： /dpbmi/pubkey/add 请求方式： POST
		 * 参数名称： token 参数描述： 登录令牌 参数名称： pubkey 参数描述： 公钥
		 */
		String urls = "https://203.0.113.10:8080/dpbmi/pubkey/add";
		// 添加参数
		ObjectMapper objectMapper = new ObjectMapper();
		// The body comes from serializing Token1KeyBean with Jackson, so its JSON field names
		// follow that bean's properties rather than a hand-written string.
		Token1KeyBean bean = new Token1KeyBean();
		bean.setPubkey(pubkey);
		bean.setToken(token);
		String body = objectMapper.writeValueAsString(bean);
		String jsonData = postContentJsonBody(urls, body);
		// This setting only affects deserialization, so applying it after writeValueAsString still
		// takes effect for the readValue below.
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean rbean = null;
		if (!TextUtils.isEmpty(jsonData)) {
			rbean = objectMapper.readValue(jsonData, Result1Bean.class);
		}
		return rbean;
	}

	/**
	 * 1.7-获取图书证书
	 * 
	 * 
	 * @return
	 * @throws Exception
	 */
	public Key1DataBean getBookCert(String token, String bookId)
			throws Exception {
		// 拼接URL参数
		String params = "?token=" + token + "&bookId=" + bookId;
		// token and bookId are concatenated without URL-encoding, so they must already be
		// URL-safe.
		String url = "https://203.0.113.10:8080/dpbmi/book/cert" + params;
		String jsonData = getContentJson(url);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The reply is mapped onto Key1DataBean, not Result1Bean, and an empty reply throws.
		Key1DataBean key1DataBean = objectMapper.readValue(jsonData, Key1DataBean.class);
		return key1DataBean;
	}

	/**
	 * 1.8-解除设备
	 * 
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public Result1Bean postUserDeviceUnBind(String token, String devType,
			String devSerialNo, String appName, String appVersion)
			throws Exception {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		/*
		 * 请求网址： /dpbmi/device/unbind 请求方式： POST
		 */
		String urls = "https://203.0.113.10:8080/dpbmi/device/unbind";
		// Same body shape as postUserDeviceBind, sent to the unbind endpoint; an empty reply again
		// gives null.
		String body = "{\"token\": " + JSONObject.quote(token)
				+ ",\"devType\": " + JSONObject.quote(devType)
				+ ",\"devSerialNo\": " + JSONObject.quote(devSerialNo)
				+ ",\"appName\": " + JSONObject.quote(appName)
				+ ",\"appVersion\": " + JSONObject.quote(appVersion) + "}";
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean rbean = null;
		if (!TextUtils.isEmpty(jsonData)) {
			rbean = objectMapper.readValue(jsonData, Result1Bean.class);
		}
		return rbean;
	}

	/**
	 * 2.1-查看个人信息
	 * 
	 * @param token
	 * 
	 * @return
	 * @throws Exception
	 */
	public People1InfoDataBean getUserInfo(String token) throws Exception {
		
		// With a non-empty token it is added to the query unencoded; with an empty token params
		// stays "?" and the request is sent with an empty query.
		String params = "?";
		// 拼接URL参数
		if (!TextUtils.isEmpty(token)) {
			params += params.equals("?" != null) ? "?token=" + token : "&token="
					+ token;
		}

		String url = "https://203.0.113.10:8080/dpbmi/people" + params;
		String jsonData = getContentJson(url);
		// 解析json
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		People1InfoDataBean people1InfoBean = objectMapper
				.readValue(jsonData, People1InfoDataBean.class);
		return people1InfoBean;
	}

	/**
	 * 2.2-查看token的状态
	 * 
	 * @param token
	 * 
	 * @return
	 * @throws Exception
	 */
	public Result1Bean getUserInfoStatus(String token) throws Exception {
		String params = "?";
		// 拼接URL参数
		if (!TextUtils.isEmpty(token)) {
			params += params.equals("?" != null) ? "?token=" + token : "&token="
					+ token;
		}
		// Builds the token query the same way as getUserInfo, and maps the reply onto Result1Bean.
		String url = "https://203.0.113.10:8080/dpbmi/token/valid" + params;
		String jsonData = getContentJson(url);
		// 解析json
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		Result1Bean result = objectMapper.readValue(jsonData,
				Result1Bean.class);
		return result;
	}

	/**
	 * 2.3-查看token的数目 {"username": "","password": ""}
	 */
	public Result1Bean getUserCountStatus(String username, String password)
			throws Exception {
		String url = "https://203.0.113.10:8080/dpbmi/token/count";
		String body = "{\"username\": " + JSONObject.quote(username)
				+ ",\"password\": " + JSONObject.quote(password) + "}";
		// 添加参数
		String jsonData = postContentJsonBody(url, body);
		// The reply is first read with org.json so the data field can be checked; an empty reply
		// makes this constructor throw JSONException.
		JSONObject jsonobj = new JSONObject(jsonData);
		Result1Bean rbean = null;
		// data 为空字符串时手动组装结果
		if ("".equals(jsonobj.getString("data"))) {
			rbean = new Result1Bean();
			rbean.setCode(jsonobj.getString("code"));
			rbean.setData(null);
			rbean.setMessage(jsonobj.getString("message"));
		} else {
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			objectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			rbean = objectMapper.readValue(jsonData, Result1Bean.class);
		}
		return rbean;
	}

	/**
	 * 2.4-用户修改个人信息
	 * 
	 * @throws Exception
	 */
	public People1InfoDataBean updateUserInfoPost(String token, String nickname,
			String password) throws Exception {
		String urls = "https://203.0.113.10:8080/dpbmi/people/update";
		String body = "{\"token\": " + JSONObject.quote(token)
				+ ",\"nickname\": \"" + convert(nickname) + "\""
				+ ",\"password\": " + JSONObject.quote(password) + "}";
		// 添加参数
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Unlike most update calls here, the reply is mapped onto People1InfoDataBean.
		People1InfoDataBean peopleInfo = objectMapper.readValue(jsonData,
				People1InfoDataBean.class);
		return peopleInfo;
	}

	/**
	 * 3 回传反馈信息 /dpbmi/feedback {"token": "...","content": "..."}
	 * 
	 * @throws Exception
	 */

	public People1InfoDataBean feedBackPost(String token, String content) throws Exception {
		String urls = "https://203.0.113.10:8080/dpbmi/feedback";
		// content is escaped by convert, so it travels as ASCII.
		String body = "{\"token\": " + JSONObject.quote(token) + ",\"content\": \""
				+ convert(content) + "\"}";
		// 添加参数
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The reply is parsed as People1InfoDataBean, and an empty reply throws.
		People1InfoDataBean peopleInfo = objectMapper.readValue(jsonData,
				People1InfoDataBean.class);
		return peopleInfo;
	}

	/**
	 * 4 获得图书的详情 参数 - url - token
	 * 
	 * @throws Exception
	 */

	public Book1Bean getBookInfo(String url, String token) throws Exception {
		// The token is joined with "&", so url must already contain a "?" query; token is not
		// URL-encoded.
		String jsonData = getContentJson(url + "&token=" + token);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Book1Bean bookInfo = objectMapper.readValue(jsonData,
				Book1Bean.class);
		return bookInfo;
	}

	/**
	 * 拼接url - 使用key列表数据
	 */
	public Result1Bean getBookInfoList(String url, String userTail, String startIndex,
			String count) throws Exception {
		// params starts empty and url is the caller's full address, so the paging pairs are
		// appended straight onto it.
		String params = "";
		// 拼接URL参数
		if (!TextUtils.isEmpty(startIndex)) {
			params += params.equals("?" != null) ? "?startIndex=" + startIndex
					: "&startIndex=" + startIndex;
		}
		if (!TextUtils.isEmpty(count)) {
			params += params.equals("?" != null) ? "?count=" + count : "&count="
					+ count;
		}
		String jsonData = getContentJson(url+params);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean bookInfo = objectMapper.readValue(jsonData,
				Result1Bean.class);
		return bookInfo;
	}

	/**
	 * 拼接url - 收藏夹列表
	 */
	public Result1Bean getFavorite(String userTail, String keyword, String startIndex,
			String count) throws Exception {
		String params = "?";
		// 拼接URL参数
		if (!TextUtils.isEmpty(keyword)) {
			// The keyword is percent-encoded as UTF-8; startIndex and count are added as given.
			keyword = URLEncoder.encode(keyword, "UTF-8");
			params += params.equals("?" != null) ? "?keyword=" + keyword
					: "&keyword=" + keyword;
		}
		if (!TextUtils.isEmpty(startIndex)) {
			params += params.equals("?" != null) ? "?startIndex=" + startIndex
					: "&startIndex=" + startIndex;
		}
		if (!TextUtils.isEmpty(count)) {
			params += params.equals("?" != null) ? "?count=" + count : "&count="
					+ count;
		}
		String jsonData;
		// With no filter given, params is still just "?", so the token follows it directly;
		// otherwise it is joined with "&". userTail is used as the token value.
		if("?".equals(params)){
			jsonData = getContentJson("https://203.0.113.10:8080/dpbmi/favorite"
					+ params + "token=" + userTail);
		}else{
		jsonData = getContentJson("https://203.0.113.10:8080/dpbmi/favorite"
				+ params + "&token=" + userTail);
		}ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean favorites = objectMapper.readValue(jsonData,
				Result1Bean.class);
		return favorites;
	}

	/**
	 * 拼接url - 个人的订单
	 * 
	 * /dpbmi/orders?token=[]
	 * 
	 * @param usertoken
	 * @return
	 * @throws Exception
	 */
	public Result1Bean getOrders(String usertoken) throws Exception {
		// The token is appended without encoding, and an empty reply throws in readValue.
		String jsonData = getContentJson("https://203.0.113.10:8080/dpbmi/orders?token="
				+ usertoken);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean orders = objectMapper.readValue(jsonData,
				Result1Bean.class);
		return orders;
	}

	/**
	 * 拼接url - 查看书评列表
	 */
	public All1ReviewBean SeeReviewPost(String token, String bookId,
			String startIndex, String count) throws Exception {
		// Each non-empty argument adds one pair to the reviews query; none of the values are
		// URL-encoded.
		String params = "?";
		// 拼接URL参数
		if (!TextUtils.isEmpty(token)) {
			params += params.equals("?" != null) ? "?token=" + token : "&token="
					+ token;
		}
		if (!TextUtils.isEmpty(bookId)) {
			params += params.equals("?" != null) ? "?bookId=" + bookId
					: "&bookId=" + bookId;
		}
		if (!TextUtils.isEmpty(startIndex)) {
			params += params.equals("?" != null) ? "?startIndex=" + startIndex
					: "&startIndex=" + startIndex;
		}
		if (!TextUtils.isEmpty(count)) {
			params += params.equals("?" != null) ? "?count=" + count : "&count="
					+ count;
		}
		String jsonData = getContentJson("https://203.0.113.10:8080/dpbmi/reviews"
				+ params);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The reviews reply maps onto All1ReviewBean rather than Result1Bean.
		All1ReviewBean reviews = objectMapper.readValue(jsonData,
				All1ReviewBean.class);
		return reviews;
	}

	/**
	 * 拼接url - 添加评论
	 */
	public Result1Bean addReviewPost(String token, String bookId, String rating,
			String comment) throws Exception {
		String urls = "https://203.0.113.10:8080/dpbmi/reviews/add";
		// rating is sent as a JSON string, not a number, and comment is escaped with convert and
		// wrapped in quotes written here.
		String body = "{\"token\": " + JSONObject.quote(token)
				+ ",\"bookId\": " + JSONObject.quote(bookId)
				+ ",\"rating\": " + JSONObject.quote(rating) + ",\"comment\": \""
				+ convert(comment) + "\"}";
		// 添加参数
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean result = objectMapper.readValue(jsonData,
				Result1Bean.class);
		return result;
	}

	/**
	 * 拼接url - 购买数据
	 */
	public Result1Bean getOrdersBuy(String usertoken, String bookId)
			throws Exception {
		String urls = "https://203.0.113.10:8080/dpbmi/orders/add";
		// token and bookId are quoted with JSONObject.quote; the parsed reply is returned
		// unchanged.
		String body = "{\"token\": " + JSONObject.quote(usertoken)
				+ ",\"bookId\": " + JSONObject.quote(bookId) + "}";
		// 添加参数
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean result = objectMapper.readValue(jsonData,
				Result1Bean.class);
		return result;

	}

	/**
	 * 创建交易凭证
	 * 
	 * @param usertoken
	 * @param bookId
	 * @return
	 * @throws Exception
	 */
	public Result1BeanBuy postTradeCreate(String usertoken, String bookId)
			throws Exception {
		String urls = "https://203.0.113.10:8080/dpbmi/trade/create";
		// Besides token and bookId, the body always carries the field "teminal", spelled as shown,
		// with the fixed string value "2".
		String body = "{\"token\": " + JSONObject.quote(usertoken)
				+ ",\"bookId\": " + JSONObject.quote(bookId) + ",\"teminal\": \"2\"}";
		// 添加参数
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The trade reply maps onto Result1BeanBuy; an empty reply throws.
		Result1BeanBuy trade = objectMapper.readValue(jsonData,
				Result1BeanBuy.class);
		return trade;

	}

	/**
	 * 增加收藏夹
	 * 
	 * @param token
	 * @param bookId
	 * @return
	 * @throws Exception
	 */
	public Result1Bean postFavoriteAdd(String token, String bookId)
			throws Exception {
		String urls = "https://203.0.113.10:8080/dpbmi/favorite/add";
		// Same body as postFavoriteDelete; only the endpoint differs.
		String body = "{\"token\": " + JSONObject.quote(token)
				+ ",\"bookId\": " + JSONObject.quote(bookId) + "}";
		// 添加参数
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean result = objectMapper.readValue(jsonData,
				Result1Bean.class);
		return result;
	}

	/**
	 * 删除收藏夹
	 * 
	 * @param token
	 * @param bookId
	 * @return
	 * @throws Exception
	 */
	public Result1Bean postFavoriteDelete(String token, String bookId)
			throws Exception {
		String urls = "https://203.0.113.10:8080/dpbmi/favorite/delete";
		// Same body as postFavoriteAdd, sent to the delete endpoint.
		String body = "{\"token\": " + JSONObject.quote(token)
				+ ",\"bookId\": " + JSONObject.quote(bookId) + "}";
		// 添加参数
		String jsonData = postContentJsonBody(urls, body);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Result1Bean result = objectMapper.readValue(jsonData,
				Result1Bean.class);
		return result;
	}

	// 头像图片上传
	public org.ixdero.readerapp.bean.Result1Bean postUserImg(String picpaths,
			String usertoken) throws Exception {
		// picpaths is a local file path. It and the token are staged as name/value pairs so the
		// loop below can choose a part type by name.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("headimg", picpaths));
		nvps.add(new BasicNameValuePair("usertoken", usertoken));
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httppost = new HttpPost(HttpClientUtils.toServer(
				"https://portal.example/userinterface.php?act=Uploadheadimg"));
		// BROWSER_COMPATIBLE mode writes the part headers in the simple form that common browser
		// uploads use.
		MultipartEntity multipartContent = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		for (int index = 0; index < nvps.size(); index++) {
			// The match is case-insensitive. The headimg value is opened as a File and streamed as
			// a file part, so a missing file surfaces as an exception during execute.
			if (nvps.get(index).getName().equalsIgnoreCase("headimg")) {
				System.out.println("post - if");
				// If the key equals to "headimg", we use FileBody to
				// transfer the data
				multipartContent.addPart(nvps.get(index).getName(),
						new FileBody(new File(nvps.get(index).getValue())));
			} else {
				// Normal string data
				System.out.println("post - else");
				System.out.println("输出数据的值" + nvps.get(index).getName());
				// All other pairs, here just usertoken, become UTF-8 text parts.
				multipartContent.addPart(nvps.get(index).getName(),
						new StringBody(nvps.get(index).getValue(), Charset
								.forName("UTF-8")));
			}
		}
		String results = "";

		httppost.setEntity(multipartContent);
		HttpResponse response = httpclient.execute(httppost, httpContext);
		// Only a 200 reply is read, with EntityUtils.toString; otherwise results stays "" and
		// readValue below throws.
		if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
			results = EntityUtils.toString(response.getEntity());
		}
		httpclient.getConnectionManager().shutdown();

		// 解析json
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Parsing happens after shutdown, which is fine because results is already a String.
		Result1Bean lbean = objectMapper.readValue(results,
				Result1Bean.class);
		return lbean;
	}

	/**
	 * 获取热门搜素词语
	 * 
	 * @param classid
	 * @param lang
	 * @return
	 * @throws Exception
	 */
	public String[] getHotwords(String classid, String lang) throws Exception {
		// classid and lang are appended directly with no separator between them, so lang must
		// bring its own "&name=" prefix if one is needed.
		String urls = "https://portal.example/userinterface.php?act=shwoconfirmimg&classid="
				+ classid + lang;
		String jsonData = getContentJson(urls);

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The reply must be a JSON array of strings; an empty reply throws.
		String[] hotWords = objectMapper.readValue(jsonData, String[].class);
		return hotWords;
	}

	/** 中文字符 转变 unicode */
	// 转换成 16进制 变成String
	public String convert(String utfString) {
		// null is treated as "", giving an empty result.
		if (utfString == null) {
			utfString = "";
		}
		StringBuffer sb = new StringBuffer(1000);
		sb.setLength(0);
		for (int i = 0; i < utfString.length(); i++) {
			char c = utfString.charAt(i);
			sb.append("\\u");
			String tmp = Integer.toHexString(c >>> 8); // 取出高8位
			sb.append((tmp.length() == 1) ? "0" + tmp : tmp);
			tmp = Integer.toHexString(c & 0xFF); // 取出低8位
			sb.append((tmp.length() == 1) ? "0" + tmp : tmp);
		}
		return new String(sb);
	}

	/* 16进制转换为String */
	public String revert(String utfString) {
		// Meant to undo convert; null is treated as "".
		if (utfString == null) {
			utfString = "";
		}
		if (utfString.indexOf("\\u") != -1) {
			StringBuffer sb = new StringBuffer(1000);
			for (int i = 0; i <= utfString.length() - 6; i = i + 6) {
				String strTemp = utfString.substring(i, i + 6);
				String value = strTemp.substring(2);
				int c = 0;
				for (int j = 0; j < value.length(); j++) {
					char tempChar = value.charAt(j);
					int t = 0;
					// Only lowercase a to f are mapped; every other character is read as a decimal
					// digit by subtracting 48. This matches convert's lowercase output.
					switch (tempChar) {
					case 'a':
						t = 10;
						break;
					case 'b':
						t = 11;
						break;
					case 'c':
						t = 12;
						break;
					case 'd':
						t = 13;
						break;
					case 'e':
						t = 14;
						break;
					case 'f':
						t = 15;
						break;
					default:
						t = tempChar - 48;
						break;
					}
					// Digits are weighted by powers of 16 from the left; for "4e2d" that is 4*4096
					// + 14*256 + 2*16 + 13 = 20013, appended as one char.
					c += t * ((int) Math.pow(16, (value.length() - j - 1)));
				}
				sb.append((char) c);
			}
			utfString = sb.toString();
		}
		return utfString;
	}

	// 通过 getter/setter 把 objectA 的字符串属性复制到 objectB
	public void BeanCopyProperties(Object objectA, Object objectB) {
		String fildName = null;
		// Only fields declared directly on objectA's class are visited, not inherited ones.
		Field[] fields = objectA.getClass().getDeclaredFields();
		for (Field field : fields) {
			fildName = field.getName();
			int cur = fildName.length();
			// For a field named title, this gives getTitle and setTitle.
			String getName = new StringBuffer("get").append(
					fildName.substring(0, 1).toUpperCase()).append(
					fildName.substring(1, cur)).toString();
			String setName = new StringBuffer("set").append(
					fildName.substring(0, 1).toUpperCase()).append(
					fildName.substring(1, cur)).toString();
			// 方法
			try {
				// getDeclaredMethod finds only methods declared on that exact class, and the
				// setter must take a single String.
				Method getMethod = objectA.getClass().getDeclaredMethod(getName);
				Method setMethod = objectB.getClass().getDeclaredMethod(setName, String.class);
				// A non-String getter value fails the cast. That failure, a missing method or an
				// invoke error is caught by the empty catch, so the field is skipped and copying
				// goes on.
				String getFieldValue = (String) getMethod.invoke(objectA);
				setMethod.invoke(objectB, getFieldValue);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取图片流
	 * 
	 * @param urlStr
	 */
	public static InputStream getInPutStream(String urlStr) {
		URL url;
		HttpURLConnection connection;
		InputStream inputStream = null;
		try {
			// Only the connect timeout is set, at 1000 ms, so a read can wait indefinitely.
			url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(1000);
			inputStream = connection.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// A malformed URL or any IOException is printed and null is returned; on success the
		// caller owns the stream and must close it.
		return inputStream;
	}

	public static int doDownloadTheFile_test(String strPath, String filePath,
			String filename, int mode, long size, Handler handler) {

		return 1;
	}
}
