/*
 * Body of a Tracking request, serialized by Gson as JSON.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 实时跟踪请求
 */
public class SetTrackingModel {
	public int DeviceId;
	public String Token;
}
