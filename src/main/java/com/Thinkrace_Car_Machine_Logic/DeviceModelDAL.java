/*
 * Posts a Device request; callers then read the reply through `returnMessage`.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.DeviceModel;

/** 设备指令页面: 应答的 Message 是页面地址 */
public class DeviceModelDAL extends BaseDAL {

	public String Device(DeviceModel model) {
		return post("Device", model);
	}
}
