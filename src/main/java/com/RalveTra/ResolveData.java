/*
 * Reads fields from JSON reply text with Gson, returning -1, null or "" in place of any exception.
 */
package com.RalveTra;

import com.Thinkrace_Car_Machine_Model.TrackingReturnModel;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * 解析广播和回调带来的应答文本
 */
public class ResolveData {

	/** 应答的 State, 无法解析时为 -1 */
	public int returnState(String json) {
		try {
			// A missing State or Address key, a reply that is not an object, or a non-numeric
			// value all end in the catch.
			return JsonParser.parseString(json).getAsJsonObject().get("State").getAsInt();
		} catch (Exception e) {
			return -1;
		}
	}

	/** 实时跟踪应答, 无法解析时为 null */
	public TrackingReturnModel returnTrackingReturnModel(String json) {
		try {
			return new Gson().fromJson(json, TrackingReturnModel.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** 查地址应答里的地址, 没有时为 "" */
	public String returnAddressString(String json) {
		try {
			return JsonParser.parseString(json).getAsJsonObject().get("Address").getAsString();
		} catch (Exception e) {
			return "";
		}
	}
}
