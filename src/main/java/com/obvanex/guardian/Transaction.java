package com.obvanex.guardian;

/** 彩信传输 */
public class Transaction {

	/** 彩信中心地址及其代理 */
	public static class TransactionSettings {
		private String mProxyAddress;

		public TransactionSettings(String mmscUrl, String proxyAddress, int proxyPort) {
			mProxyAddress = proxyAddress;
		}

		public boolean isProxySet() {
			return mProxyAddress != null && mProxyAddress.trim().length() != 0;
		}

		public String getProxyAddress() {
			return mProxyAddress;
		}
	}
}
