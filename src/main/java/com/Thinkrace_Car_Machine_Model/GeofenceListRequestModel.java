/*
 * Body of a GeofenceList request, serialized by Gson as JSON.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 电子围栏列表请求
 */
public class GeofenceListRequestModel {
	public int DeviceId;
	public String MapType;
	public String Token;
}
