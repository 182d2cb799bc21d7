package com.Thinkrace_Car_Machine_Logic;

import com.RalveTra.ResolveData;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * 各 DAL 共用: 提交请求, 保存本实例最后一次应答, 从中读 State、Message 和应答模型。
 */
public class BaseDAL {

	private String result = "";

	protected String post(String method, Object requestModel) {
		result = WebService.Post(method, requestModel);
		return result;
	}

	/** 最后一次应答的 State, 无法解析时为 -1 */
	public int returnState() {
		return new ResolveData().returnState(result);
	}

	/** 最后一次应答的 Message, 没有时为 "" */
	public String returnMessage() {
		try {
			return JsonParser.parseString(result).getAsJsonObject().get("Message").getAsString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 最后一次应答解析成的模型, 无法解析时为 null */
	protected <T> T returnModel(Class<T> modelClass) {
		try {
			return new Gson().fromJson(result, modelClass);
		} catch (Exception e) {
			return null;
		}
	}
}
