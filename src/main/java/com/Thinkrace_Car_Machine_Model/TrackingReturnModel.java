/*
 * Reply to Tracking carrying one Item with the device's latest position and readings. Item has no
 * default, so it is null when the reply lacks it.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 实时跟踪应答: 设备的最新位置和状态
 */
public class TrackingReturnModel {
	public int State;
	public String Message;
	public Item Item;

	public static class Item {
		public String DeviceName;
		/** 地图坐标 */
		public String Latitude;
		public String Longitude;
		/** 原始坐标, 用于查地址 */
		public String OLat;
		public String OLng;
		/** 0 未启用, 1 运动, 2 静止, 3 离线, 4 欠费 */
		public int Status;
		/** 1：GPS，其他：LBS */
		public int DataType;
		/**
		 * Speed arrives as a string, while Status, DataType and the other counters below are ints.
		 */
		public String Speed;
		public int ShowStopTime;
		/** 静止分钟数 */
		public int stopTimeMinute;
		/** 离线分钟数 */
		public String OfflineTime;
		/** 定位时间, UTC */
		public String DeviceUtcDate;
		/** 通信时间 */
		public String LastCommunication;
		/** 电量, % */
		public int Battery;
		/**
		 * From here on the fields come in pairs: a Show… int followed by the value it goes with,
		 * such as Acc or LockStatue. Both are stored exactly as received.
		 */
		public int ShowAcc;
		public int Acc;
		public int ShowOpenLockCount;
		public int OpenLockCount;
		public int ShowLockStatue;
		public int LockStatue;
		public int ShowGPSCount;
		/** 卫星数量 */
		public int GPSstatus;
		public int ShowGSMstatus;
		public int GSMstatus;
		public int ShowOil;
		public int Oilstatus;
		public int ShowDismantle;
		public int Dismantlestatus;
		public int ShowFortification;
		public int Fortificationstatus;
	}
}
