/*
 * Posts Tracking; callers read State and Message from the stored reply.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.SetTrackingModel;

/** 实时跟踪: 设备的最新位置和状态 */
public class TrackingDAL extends BaseDAL {

	public String Tracking(SetTrackingModel model) {
		return post("Tracking", model);
	}
}
