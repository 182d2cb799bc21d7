/*
 * Posts GetDeviceInfo and parses the stored reply into a GetDeviceInfoReturnModel, giving null
 * when the reply cannot be parsed.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.GetDeviceInfoReturnModel;
import com.Thinkrace_Car_Machine_Model.SetDeviceInfoModel;

/** 设备资料 */
public class GetDeviceInfoDAL extends BaseDAL {

	public String GetDeviceInfo(SetDeviceInfoModel model) {
		return post("GetDeviceInfo", model);
	}

	public GetDeviceInfoReturnModel returnGetDeviceInfoReturnModel() {
		return returnModel(GetDeviceInfoReturnModel.class);
	}
}
