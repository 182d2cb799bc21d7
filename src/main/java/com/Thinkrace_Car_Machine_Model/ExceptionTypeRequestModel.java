/*
 * Body of an ExceptionType request, serialized by Gson as JSON.
 */
package com.Thinkrace_Car_Machine_Model;

/**
 * 报警类型请求
 */
public class ExceptionTypeRequestModel {
	public String Token;
	public String Language;
}
