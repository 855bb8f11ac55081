/*
 * Callback through which a single Topup result is handed to its caller.
 */
package com.torlator.voip.myservice;

import com.torlator.voip.entity.Topup;

public interface TopupResponse {
	void processFinish(Topup topup);
}
