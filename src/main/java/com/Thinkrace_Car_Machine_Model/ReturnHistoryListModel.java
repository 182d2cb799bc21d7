/*
 * Reply to History. Items starts as an empty list, so it stays non-null when the key is absent.
 */
package com.Thinkrace_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史轨迹应答
 */
public class ReturnHistoryListModel {
	public int State;
	public String Message;
	public List<HistoryListModel> Items = new ArrayList<HistoryListModel>();
}
