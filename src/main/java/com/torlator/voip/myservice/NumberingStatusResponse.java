/*
 * Callback interface that receives a numbering status string.
 */
package com.torlator.voip.myservice;

public interface NumberingStatusResponse {
	void processFinish(String status);
}
