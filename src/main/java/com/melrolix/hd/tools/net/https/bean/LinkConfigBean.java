/*
 * Mutable settings holder for an HTTPS link: key store and trust store locations, passwords and
 * types, the key manager algorithm name, two timeouts and three on/off flags. It holds no logic
 * beyond getters and setters, so any check on these values is left to the code that reads them.
 */
package com.melrolix.hd.tools.net.https.bean;

public class LinkConfigBean {
	/**
	 * Key store type used unless changed; trustType has no default and stays null until set.
	 */
	private String keysType = "jks";
	private String trustType;
	
	private String certPath;
	private String certPwd;
	private String trustCertPath;
	private String trustCertPwd;

	/**
	 * Algorithm name handed to the key manager factory, defaulting to SunX509.
	 */
	private String jdkToKeyManager = "SunX509";
	/**
	 * Read timeout defaults to 30000 and connect timeout to 3000; neither setter rejects zero or
	 * negative values.
	 */
	private int readTimeout = 30000;
	private int connectTimeout = 3000;
	/**
	 * All three flags start false, so HTTPS, trust store and client certificate use stay off until
	 * enabled.
	 */
	private boolean useTrust = false;
	private boolean useHttps = false;
	private boolean useCert = false;
	
	
	public boolean isUseCert() {
		return useCert;
	}
	public void setUseCert(boolean useCert) {
		this.useCert = useCert;
	}
	public boolean isUseTrust() {
		return useTrust;
	}
	public void setUseTrust(boolean useTrust) {
		this.useTrust = useTrust;
	}
	public boolean isUseHttps() {
		return useHttps;
	}
	public void setUseHttps(boolean useHttps) {
		this.useHttps = useHttps;
	}
	public String getJdkToKeyManager() {
		return jdkToKeyManager;
	}
	public void setJdkToKeyManager(String jdkToKeyManager) {
		this.jdkToKeyManager = jdkToKeyManager;
	}

	public String getKeysType() {
		return keysType;
	}
	public void setKeysType(String keysType) {
		this.keysType = keysType;
	}

	public String getCertPath() {
		return certPath;
	}
	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}
	public String getCertPwd() {
		return certPwd;
	}
	public void setCertPwd(String certPwd) {
		this.certPwd = certPwd;
	}

	public String getTrustCertPath() {
		return trustCertPath;
	}
	public void setTrustCertPath(String trustCertPath) {
		this.trustCertPath = trustCertPath;
	}
	public String getTrustCertPwd() {
		return trustCertPwd;
	}
	public void setTrustCertPwd(String trustCertPwd) {
		this.trustCertPwd = trustCertPwd;
	}
	public int getReadTimeout() {
		return readTimeout;
	}
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	public int getConnectTimeout() {
		return connectTimeout;
	}
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	public String getTrustType() {
		return trustType;
	}
	public void setTrustType(String trustType) {
		this.trustType = trustType;
	}

}
