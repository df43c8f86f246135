package com.torbedor.iReader.tools;

import java.nio.charset.Charset;

/**
 * 加密与解密
 * 
 */
public class Encode {

   
    /**
     * 简单加密解密算法
     * @param str
     * @param encodeOrDecode 0：加密，1：解密
     */
    public static String simpleEncode(String str, int encodeOrDecode) {
    	int ikeylen = 4;
    	String KEY = "";
    	String outStr = "";
    	
    	if (str == null || str.length() == 0 || (encodeOrDecode == 1 && str.length() <= ikeylen))
    		return "";     	

    	//取原始秘钥Keys
    	String egisKey = MD5.getMD5(MD5.getMD5(MD5.getMD5(KEY)).substring(16,32));
    	//生成随机数 和egisKey 合并成输入串 Keys
    	String randString = MD5.getMD5(Long.toString(System.currentTimeMillis()));
    	String runtoKey;
    	if (encodeOrDecode == 0)
    		runtoKey = randString.substring(0,ikeylen);
    	else
    		runtoKey = str.substring(0,ikeylen);
    	
    			
    	String keytmp = runtoKey + egisKey;
    	
    	//求md5
    	byte[] keys = MD5.getMD5(keytmp).getBytes(Charset.forName("UTF-8"));
    	
    	//获取需要转换的字节流
    	byte[] message;

    	if (encodeOrDecode == 0) {
    		message =  str.getBytes(Charset.forName("UTF-8"));
    	}
    	else {
    		message =  BASE64.decode(str.substring(ikeylen,str.length()));
    	}
    	
    	if (message == null) {
    		return "";
    	}
    	
    	for (int i = 0; i < message.length; i++) {
            message[i] ^= keys[i % 32];
        }
    	
    	if (encodeOrDecode == 0) {
    		outStr = runtoKey + BASE64.encode(message);
    	}
    	else {
    		outStr = new String(message, Charset.forName("UTF-8"));
    	}
    	
    	return outStr;
    }
}
