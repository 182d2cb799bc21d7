/*
 * Posts DeviceListForMap and parses the stored reply into a DeviceListReturnModel, or null when it
 * cannot be parsed.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.DeviceListForMapModel;
import com.Thinkrace_Car_Machine_Model.DeviceListReturnModel;

/** 地图上用户的全部设备 */
public class DeviceListForMapDAL extends BaseDAL {

	public String DeviceListForMap(DeviceListForMapModel model) {
		return post("DeviceListForMap", model);
	}

	public DeviceListReturnModel returnDeviceListReturnModel() {
		return returnModel(DeviceListReturnModel.class);
	}
}
