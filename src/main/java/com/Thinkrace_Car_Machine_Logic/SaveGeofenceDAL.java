/*
 * Posts SaveGeofence; whether it was added or changed depends on the request's GeofenceId.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.SaveGeofenceRequestModel;

/** 新增或修改电子围栏 */
public class SaveGeofenceDAL extends BaseDAL {

	public String SaveGeofence(SaveGeofenceRequestModel model) {
		return post("SaveGeofence", model);
	}
}
