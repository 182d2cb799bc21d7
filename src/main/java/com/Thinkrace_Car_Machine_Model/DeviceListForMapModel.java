/*
 * Body of a DeviceListForMap request, serialized by Gson as JSON.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 地图设备列表请求
 */
public class DeviceListForMapModel {
	public int UserId;
	public String Keyword;
	public String Token;
	public String MapType;
	public String Language;
}
