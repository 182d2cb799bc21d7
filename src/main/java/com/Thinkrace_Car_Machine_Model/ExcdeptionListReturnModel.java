/*
 * Reply to ExcdeptionList. Items starts as an empty list, so it stays non-null when the key is
 * absent.
 */
package com.Thinkrace_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警列表应答
 */
public class ExcdeptionListReturnModel {
	public int State;
	public String Message;
	public List<ExcdeptionListModel> Items = new ArrayList<ExcdeptionListModel>();
}
