// Stand-in for the 2C2P payment SDK: the payment request that RegisterPackageActivity hands to My3DSActivity.
package com.ccpp.my2c2psdk.cores;

import java.io.Serializable;

public class My2c2pSDK implements Serializable {
	public boolean isPaymentUI;
	public String merchantID;
	public String uniqueTransactionCode;
	public String description;
	public double amount;
	public String currencyCode;
	public String secretKey;
	public boolean isProductionMode;
	public String userDefined1;
	public String userDefined2;
	public String userDefined3;
	public String userDefined4;
	public String userDefined5;
	private final String privateKey;

	public My2c2pSDK(String privateKey) {
		this.privateKey = privateKey;
	}
}
