/*
 * Callback interface that receives the result string from an account check.
 */
package com.torlator.voip.myservice;

public interface HasAccountResponse {

	void processFinish(String hasAccount);
}
