/*
 * One device inside a group of the DeviceListForGroup reply, filled by Gson.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 分组里的一台设备
 */
public class DeviceListForGroupItemModel {
	public int Id;
	public String DeviceName;
	public int Status;
	public String Serialnumber;
	public int Model;
	public int IsShowOBD;
}
