/*
 * Callback interface that receives a list of CallLog entries when fetched.
 */
package com.torlator.voip.myservice;

import com.torlator.voip.entity.CallLog;

import java.util.List;

public interface CallLogResponse {
	void processFinish(List<CallLog> callLogs);
}
