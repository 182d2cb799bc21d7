package com.Thinkrace_Car_Machine_Model;

/**
 * 地图上的一台设备及其最新位置
 */
public class DeviceListModel {
	public int Id;
	public String Name;
	public String SerialNumber;
	public int Model;
	public int IsShowOBD;
	/** 0 未启用, 1 运动, 2 静止, 3 离线, 4 欠费 */
	public int Status;
	/** 地图坐标 */
	public String Latitude;
	public String Longitude;
	/** 原始坐标, 用于查地址 */
	public String OLat;
	public String OLng;
	/** 1：GPS，其他：LBS */
	public int DataType;
	public String Speed;
	public int ShowStopTime;
	/** 静止分钟数 */
	public int stopTimeMinute;
	/** 离线分钟数 */
	public String OfflineTime;
	/** UTC 时间 */
	public String LastCommunication;
}
