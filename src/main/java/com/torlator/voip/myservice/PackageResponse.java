/*
 * Receives the list that PackageTask parsed, on the main thread.
 */
package com.torlator.voip.myservice;

import com.torlator.voip.entity.Package;

import java.util.List;

public interface PackageResponse {
	void processFinish(List<Package> packages);
}
