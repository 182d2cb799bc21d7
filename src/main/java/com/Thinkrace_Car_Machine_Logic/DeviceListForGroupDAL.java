/*
 * Posts DeviceListForGroup. Afterwards, `returnDeviceListForGroupReturnModel` parses that same
 * stored reply into groups, giving null if parsing fails.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.DeviceListForGroupRequestModel;
import com.Thinkrace_Car_Machine_Model.DeviceListForGroupReturnModel;

/** 按分组的设备列表 */
public class DeviceListForGroupDAL extends BaseDAL {

	public String DeviceListForGroup(DeviceListForGroupRequestModel model) {
		return post("DeviceListForGroup", model);
	}

	public DeviceListForGroupReturnModel returnDeviceListForGroupReturnModel() {
		return returnModel(DeviceListForGroupReturnModel.class);
	}
}
