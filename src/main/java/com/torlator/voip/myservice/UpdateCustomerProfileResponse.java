/*
 * Callback that receives the code parsed by UpdateCustomerProfileTask, possibly null.
 */
package com.torlator.voip.myservice;

public interface UpdateCustomerProfileResponse {
	public void processFinish(String code);
}
