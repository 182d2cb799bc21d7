package com.Thinkrace_Car_Machine_Model;

/**
 * 报警列表请求, DeviceId 为 0 时取该用户全部设备
 */
public class ExcdeptionListRequestModel {
	public int UserId;
	public int DeviceId;
	public String Token;
	public String Language;
}
