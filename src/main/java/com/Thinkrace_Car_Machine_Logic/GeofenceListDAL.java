/*
 * Its `PersonDeviceList` method posts a GeofenceList request; the return method parses that stored
 * reply into fences, or null.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.GeofenceListRequestModel;
import com.Thinkrace_Car_Machine_Model.GeofenceListReturnModel;

/** 设备的电子围栏列表 */
public class GeofenceListDAL extends BaseDAL {

	public String PersonDeviceList(GeofenceListRequestModel model) {
		return post("GeofenceList", model);
	}

	public GeofenceListReturnModel returnGeofenceListReturnModel() {
		return returnModel(GeofenceListReturnModel.class);
	}
}
