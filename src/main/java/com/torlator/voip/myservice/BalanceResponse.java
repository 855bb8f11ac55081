/*
 * Callback interface that receives a Balance object through processFinish.
 */
package com.torlator.voip.myservice;

import com.torlator.voip.entity.Balance;

public interface BalanceResponse {
	void processFinish(Balance balance);
}
