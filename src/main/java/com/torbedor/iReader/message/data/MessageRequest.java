/*
 * Builds one message-service request and sends it over HttpChannel. Each constructor fills the
 * params map and signs it. postNewMessageCount then sends the params URL-encoded as a POST body,
 * while getNewMessageCount appends them to the query string. The address is URL_GET_MSG_NUM_NEW
 * followed by url_, usually one of the action constants here.
 */
package com.torbedor.iReader.message.data;

import com.torbedor.iReader.account.AccountLoginBase;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MessageRequest {
	/**
	 * Each action constant starts with "?ca=", ready to follow an address as its query string.
	 */
	public static final String HAS_NEW = "?ca=ClientApi_Message.HasNew";
	public static final String LIST = "?ca=ClientApi_Message.List";
	public static final String DETAIL = "?ca=ClientApi_Message.Detail";
	public static final String READ = "?ca=ClientApi_Message.Read";

	public static final String READ_ALL = "?ca=ClientApi_Message.ReadAll";
	public static final String DEL_ALL = "?ca=ClientApi_Message.DelAll";
	public static final String DEL_ONE = "?ca=ClientApi_Message.DelOne";
	public static final String DEL_BATCH = "?ca=ClientApi_Message.DelBatch";

	/**
	 * Filled once per constructor; both send methods URL-encode it with Util.getUrledParamStr.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private String urlWithParams;
	private String baseUrl;
	
	public MessageRequest(String url_, int id_) {
		this.urlWithParams = url_ + "&id=" + id_;
		this.baseUrl = url_;
		params.put("id", ""+id_);
		
		// Called last in each constructor, after all params are in the map; a parameter put
		// afterwards would not be seen by it.
		AccountLoginBase.signParams(params);
	}

	public MessageRequest(String url_, String type_) {
		this.urlWithParams = url_ + "&type=" + type_;
		this.baseUrl = url_;
		params.put("type", type_);
		
		AccountLoginBase.signParams(params);
	}

	public MessageRequest(String url_, String type_, int id_) {
		// For example, url_ READ, type "sys" and id 7 give params {type=sys, id=7} and
		// urlWithParams READ + "&id=7&type=sys".
		this.urlWithParams = url_ + "&id=" + id_ + "&type=" + type_;
		this.baseUrl = url_;
		params.put("type", type_);
		params.put("id", ""+id_);
		
		AccountLoginBase.signParams(params);
	}

	public MessageRequest(String url_, String type_, String ids_) {
		this.urlWithParams = url_ + "&ids=" + ids_ + "&type=" + type_;
		this.baseUrl = url_;
		params.put("type", type_);
		params.put("ids", ""+ids_);
		
		AccountLoginBase.signParams(params);
	}

	public MessageRequest(String url_, String type_, String  turnType_, int lastId_ , int pageSize_) {
		this.urlWithParams = url_ + "&type=" + type_ + "&lastId=" + lastId_ + "&turnType=" + turnType_ + "&pageSize=" + pageSize_;
		this.baseUrl = url_;
		params.put("type", type_);
		params.put("turnType", turnType_);
		params.put("lastId", "" + lastId_);
		params.put("pageSize", "" + pageSize_);
		AccountLoginBase.signParams(params);
	}



	public int postNewMessageCount(final ResponseListener<String> callback_) {
		String bodyStr = Util.getUrledParamStr(params);
		HttpChannel nRequest = new HttpChannel();	
		try {
			nRequest.setOnHttpEventListener(new NewCountHttpListener(this, callback_));
			// The request is sent with the UTF-8 body bytes; an encoding failure is reported to
			// callback_ instead.
			nRequest.getUrlString(URL.appendURLParamNoSign(URL.URL_GET_MSG_NUM_NEW + baseUrl), bodyStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback_.onFailure(e);
		}
		
		// Returns 0 whether or not the request was sent.
		return 0;
	}

	public int getNewMessageCount(final ResponseListener<String> callback_) {
		String bodyStr = Util.getUrledParamStr(params);
		HttpChannel nRequest = new HttpChannel();	
		nRequest.setOnHttpEventListener(new NewCountGetHttpListener(this, callback_));
		nRequest.getUrlString(URL.appendURLParamNoSign(URL.URL_GET_MSG_NUM_NEW + baseUrl) + "&" + bodyStr);
		return 0;
	}
}
