/*
 * Reply to DeviceListForMap. DeviceList starts empty, so it stays non-null when the key is absent.
 */
package com.Thinkrace_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图设备列表应答
 */
public class DeviceListReturnModel {
	public int State;
	public String Message;
	public List<DeviceListModel> DeviceList = new ArrayList<DeviceListModel>();
}
