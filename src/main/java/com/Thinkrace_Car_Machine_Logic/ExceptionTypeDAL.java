/*
 * Posts ExceptionType and parses the stored reply into a ReturnExceptionTypeModel, or null when
 * the text cannot be parsed.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.Thinkrace_Car_Machine_Model.ExceptionTypeRequestModel;
import com.Thinkrace_Car_Machine_Model.ReturnExceptionTypeModel;

/** 报警类型 */
public class ExceptionTypeDAL extends BaseDAL {

	public String ExceptionType(ExceptionTypeRequestModel model) {
		return post("ExceptionType", model);
	}

	public ReturnExceptionTypeModel returnReturnExceptionTypeModel() {
		return returnModel(ReturnExceptionTypeModel.class);
	}
}
