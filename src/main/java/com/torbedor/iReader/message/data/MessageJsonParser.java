/*
 * Turns raw reply text into ApiResult objects using org.json. Both methods read code, treating a
 * missing code as -1, and throw JSONCodeException for any code other than 0. Callers therefore
 * only get results from successful replies. parseMessageList also builds MessageEntry and PageInfo
 * objects from the body.
 */
package com.torbedor.iReader.message.data;

import com.torbedor.iReader.exception.JSONCodeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageJsonParser {
	public static ApiResult<Object> parseResult(String rawJson) throws JSONException, JSONCodeException {
		ApiResult<Object> result = new ApiResult<>();
		JSONObject root = new JSONObject(rawJson);

		// The -1 default means a reply without a code counts as failed rather than as success (0).
		result.code = root.optInt("code", -1);
		result.msg = root.optString("msg");

		if (result.code != 0) {
			throw new JSONCodeException(result.code, result.msg);
		}

		return result;
	}

	public static ApiResult<MessageListData> parseMessageList(String rawData) throws JSONException, JSONCodeException {
		ApiResult<MessageListData> result = new ApiResult<MessageListData>();
		JSONObject root = new JSONObject(rawData);

		result.code = root.optInt("code", -1);
		MessageListData listData = new MessageListData();

		if (result.code != 0) {
			result.msg = root.optString("msg");
			// Unlike parseResult, this exception message carries both values, for example "code:3
			// msg:busy".
			throw new JSONCodeException(result.code, "code:" + result.code + " msg:" + result.msg);
		}

		// Expects body to hold a list array and a page object. Item keys that are missing become 0
		// or empty strings through optInt and optString.
		JSONObject body = root.optJSONObject("body");
		JSONArray valueArray = body.optJSONArray("list");

		List<MessageEntry> messageEntryList = new ArrayList<MessageEntry>();
		for (int i = 0; i < valueArray.length(); i++) {
			JSONObject iObject = valueArray.optJSONObject(i);
			MessageEntry item = new MessageEntry();
			item.setId(iObject.optInt("id"));
			item.setTitle(iObject.optString("title"));
			item.setContent(iObject.optString("content"));
			item.setIcon(iObject.optString("icon"));
			item.setUrl(iObject.optString("url"));
			item.setSource(iObject.optString("source"));
			item.setIsRead(iObject.optInt("is_read"));
			item.setPublishTime(iObject.optString("publish_time"));
			item.type = iObject.optString("type");

			// ext is optional; without it desc and bannerUrl keep their null defaults.
			JSONObject ext = iObject.optJSONObject("ext");
			if (ext != null) {
				item.setDesc(ext.optString("desc"));
				item.setBannerUrl(ext.optString("banner_url"));
			}

			messageEntryList.add(item);
		}
		listData.setItems(messageEntryList);

		JSONObject pageObject = body.optJSONObject("page");
		PageInfo pageInfo = new PageInfo();
		pageInfo.setHasNext(pageObject.optInt("has_next"));
		pageInfo.setEndId(pageObject.optInt("end_id"));
		pageInfo.setPageSize(pageObject.optInt("page_size"));
		pageInfo.setTotalRecord(pageObject.optInt("total_record"));
		listData.setPage(pageInfo);

		result.data = listData;

		return result;
	}
}
