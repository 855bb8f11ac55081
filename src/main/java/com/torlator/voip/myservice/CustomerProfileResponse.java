/*
 * Callback interface that receives a UserAccount, or null, when finished.
 */
package com.torlator.voip.myservice;

import com.torlator.voip.entity.UserAccount;

public interface CustomerProfileResponse {
	void processFinish(UserAccount userAccount);
}
