/*
 * Body of a GetDeviceInfo request, serialized by Gson as JSON.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 设备资料请求
 */
public class SetDeviceInfoModel {
	public int DeviceId;
	public String Token;
}
