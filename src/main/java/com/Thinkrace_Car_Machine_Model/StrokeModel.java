package com.Thinkrace_Car_Machine_Model;

/**
 * 一段行程
 */
public class StrokeModel {
	/** UTC 时间 */
	public String StartTime;
	public String EndTime;
	/** 公里 */
	public double Distance;
	/** 最高速度, km/h */
	public double MaxSpeed;
}
