/*
 * Reply to Stroke. Items starts empty, so it stays non-null when the key is absent.
 */
package com.Thinkrace_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程应答
 */
public class StrokeReturnModel {
	public int State;
	public String Message;
	public List<StrokeModel> Items = new ArrayList<StrokeModel>();
}
