/*
 * One track point from the History reply; every field arrives as a string.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 历史轨迹的一个点
 */
public class HistoryListModel {
	public String Lat;
	public String Lng;
	/** UTC 时间 */
	public String Time;
	public String Speed;
	public String Course;
	/** 位置信息类型（1：GPS，其他：LBS） */
	public String DataType;
}
