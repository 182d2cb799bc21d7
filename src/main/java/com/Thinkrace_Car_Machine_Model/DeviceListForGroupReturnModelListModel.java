/*
 * One group and its devices; Items stays an empty list when the group has no Items key.
 */
package com.Thinkrace_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个分组 (名称为空是默认分组)
 */
public class DeviceListForGroupReturnModelListModel {
	public String GroupName;
	public List<DeviceListForGroupItemModel> Items = new ArrayList<DeviceListForGroupItemModel>();
}
