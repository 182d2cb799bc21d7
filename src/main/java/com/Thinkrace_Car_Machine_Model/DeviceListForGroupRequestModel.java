/*
 * Body of a DeviceListForGroup request, serialized by Gson as JSON.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 分组设备列表请求
 */
public class DeviceListForGroupRequestModel {
	public int UserId;
	public String Token;
	public String MapType;
	public String Language;
}
