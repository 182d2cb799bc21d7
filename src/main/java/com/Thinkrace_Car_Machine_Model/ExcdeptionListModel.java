/*
 * One alarm row inside the ExcdeptionList reply, filled by Gson.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 一条报警
 */
public class ExcdeptionListModel {
	public String ExceptionName;
	public String DeviceName;
	/** UTC 时间 */
	public String CreateDate;
	public String UserName;
}
