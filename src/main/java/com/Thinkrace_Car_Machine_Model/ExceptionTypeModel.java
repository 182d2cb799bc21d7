/*
 * One alarm type; IsCheck holds whether its box is ticked.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 一种报警类型
 */
public class ExceptionTypeModel {
	public String Name;
	public boolean IsCheck;
}
