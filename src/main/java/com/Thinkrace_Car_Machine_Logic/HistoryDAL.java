/*
 * Posts History for one page of points; the return method parses that stored reply, or gives null
 * if parsing fails.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.HistoryModel;
import com.Thinkrace_Car_Machine_Model.ReturnHistoryListModel;

/** 历史轨迹: 一页最多 SelectCount 个点, 从旧到新 */
public class HistoryDAL extends BaseDAL {

	public String History(HistoryModel model) {
		return post("History", model);
	}

	public ReturnHistoryListModel returnReturnHistoryListModel() {
		return returnModel(ReturnHistoryListModel.class);
	}
}
