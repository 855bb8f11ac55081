/*
 * Callback interface that receives the UserAccount filled with new-account data.
 */
package com.torlator.voip.myservice;

import com.torlator.voip.entity.UserAccount;

public interface GetNewAccountResponse {
	void processFinish(UserAccount userAccount);
}
