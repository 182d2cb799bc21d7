/*
 * Body of a SaveGeofence request. The centre is a pair of doubles and Radius is an int.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 保存电子围栏请求, GeofenceId 为 0 时新增
 */
public class SaveGeofenceRequestModel {
	public String Token;
	public int DeviceId;
	public int GeofenceId;
	public String FenceName;
	public double Latitude;
	public double Longitude;
	public int Radius;
	public String MapType;
}
