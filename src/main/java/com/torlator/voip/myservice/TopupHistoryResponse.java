/*
 * Receives the top-up history that TopupHistoryTask parsed, on the main thread.
 */
package com.torlator.voip.myservice;

import com.torlator.voip.entity.TopupHistory;

import java.util.List;

public interface TopupHistoryResponse {
	void processFinish(List<TopupHistory> topups);
}
