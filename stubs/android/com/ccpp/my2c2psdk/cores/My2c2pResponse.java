// Stand-in for the 2C2P payment SDK: the payment answer returned in the "Response" extra.
package com.ccpp.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

public class My2c2pResponse implements Parcelable {
	private final String respCode;
	private final String status;
	private final String uniqueTransactionCode;
	private final String tranRef;
	private final String failReason;

	public My2c2pResponse(String respCode, String status, String uniqueTransactionCode, String tranRef, String failReason) {
		this.respCode = respCode;
		this.status = status;
		this.uniqueTransactionCode = uniqueTransactionCode;
		this.tranRef = tranRef;
		this.failReason = failReason;
	}

	public String getRespCode() {
		return respCode;
	}

	public String getStatus() {
		return status;
	}

	public String getUniqueTransactionCode() {
		return uniqueTransactionCode;
	}

	public String getTranRef() {
		return tranRef;
	}

	public String getFailReason() {
		return failReason;
	}

	@Override
	public String toString() {
		return "respCode[" + respCode + "]status[" + status + "]uniqueTransactionCode[" + uniqueTransactionCode
				+ "]tranRef[" + tranRef + "]failReason[" + failReason + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(respCode);
		out.writeString(status);
		out.writeString(uniqueTransactionCode);
		out.writeString(tranRef);
		out.writeString(failReason);
	}

	public static final Creator<My2c2pResponse> CREATOR = new Creator<My2c2pResponse>() {
		@Override
		public My2c2pResponse createFromParcel(Parcel in) {
			return new My2c2pResponse(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public My2c2pResponse[] newArray(int size) {
			return new My2c2pResponse[size];
		}
	};
}
