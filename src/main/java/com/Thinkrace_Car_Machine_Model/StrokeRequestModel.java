/*
 * Body of a Stroke request, serialized by Gson as JSON.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 行程请求, UTC 时间
 */
public class StrokeRequestModel {
	public int DeviceId;
	public String Token;
	public String StartTime;
	public String EndTime;
}
