/*
 * Reply to ExceptionType. Items starts empty, so it stays non-null when the key is absent.
 */
package com.Thinkrace_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警类型应答
 */
public class ReturnExceptionTypeModel {
	public int State;
	public String Message;
	public List<ExceptionTypeModel> Items = new ArrayList<ExceptionTypeModel>();
}
