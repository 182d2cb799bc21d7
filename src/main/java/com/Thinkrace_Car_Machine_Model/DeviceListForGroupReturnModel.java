/*
 * Reply to DeviceListForGroup. Items starts empty, so it stays non-null when the reply omits that
 * key.
 */
package com.Thinkrace_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组设备列表应答
 */
public class DeviceListForGroupReturnModel {
	public int State;
	public String Message;
	public List<DeviceListForGroupReturnModelListModel> Items = new ArrayList<DeviceListForGroupReturnModelListModel>();
}
