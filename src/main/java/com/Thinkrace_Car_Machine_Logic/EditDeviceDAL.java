/*
 * Posts EditDevice; callers check the outcome with `returnState` and `returnMessage`.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.SetEditDeviceModel;

/** 修改设备资料 */
public class EditDeviceDAL extends BaseDAL {

	public String EditDevice(SetEditDeviceModel model) {
		return post("EditDevice", model);
	}
}
