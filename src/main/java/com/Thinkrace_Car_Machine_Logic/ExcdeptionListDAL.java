/*
 * Posts ExcdeptionList. Afterwards, `returnExcdeptionListReturnModel` parses that stored reply
 * into the alarm list, or null if parsing fails.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.ExcdeptionListRequestModel;
import com.Thinkrace_Car_Machine_Model.ExcdeptionListReturnModel;

/** 报警列表 */
public class ExcdeptionListDAL extends BaseDAL {

	public String ExcdeptionList(ExcdeptionListRequestModel model) {
		return post("ExcdeptionList", model);
	}

	public ExcdeptionListReturnModel returnExcdeptionListReturnModel() {
		return returnModel(ExcdeptionListReturnModel.class);
	}
}
