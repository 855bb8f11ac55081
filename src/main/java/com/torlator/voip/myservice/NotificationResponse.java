/*
 * Callback interface that receives the list of fetched Notification objects.
 */
package com.torlator.voip.myservice;

import com.torlator.voip.entity.Notification;

import java.util.List;

public interface NotificationResponse {
	void processFinish(List<Notification> notis);
}
