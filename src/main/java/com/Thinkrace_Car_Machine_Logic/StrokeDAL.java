/*
 * Posts Stroke and parses the stored reply into a StrokeReturnModel, or null if the text cannot be
 * parsed.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.StrokeRequestModel;
import com.Thinkrace_Car_Machine_Model.StrokeReturnModel;

/** 设备的行程 */
public class StrokeDAL extends BaseDAL {

	public String Stroke(StrokeRequestModel model) {
		return post("Stroke", model);
	}

	public StrokeReturnModel returnStrokeReturnModel() {
		return returnModel(StrokeReturnModel.class);
	}
}
