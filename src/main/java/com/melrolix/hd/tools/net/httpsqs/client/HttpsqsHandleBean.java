package com.melrolix.hd.tools.net.httpsqs.client;

/**
 * The answer of one node to a status or reset call: "OK" or "ERROR", the parsed status and a message.
 */
public class HttpsqsHandleBean {

	private String status;
	private HttpsqsStatusBean statusBean;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public HttpsqsStatusBean getStatusBean() {
		return statusBean;
	}

	public void setStatusBean(HttpsqsStatusBean statusBean) {
		this.statusBean = statusBean;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
