package com.Thinkrace_Car_Machine_Model;

/**
 * 历史轨迹请求: StartTime 之后(不含)到 EndTime(含)的点, UTC
 */
public class HistoryModel {
	public int DeviceId;
	public String StartTime;
	public String EndTime;
	public String MapType;
	/** 0: 不要基站(LBS)定位点; 1: 要 */
	public int ShowLbs;
	/** 每次最多返回的点数 */
	public int SelectCount;
	public String Token;
}
