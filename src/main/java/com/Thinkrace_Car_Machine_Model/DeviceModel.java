/*
 * Body of a Device request, serialized by Gson as JSON.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 设备指令页面请求
 */
public class DeviceModel {
	public String SN;
	public int DeviceID;
	public int UserID;
	public int DeviceModel;
}
