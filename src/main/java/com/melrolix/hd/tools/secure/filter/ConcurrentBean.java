package com.melrolix.hd.tools.secure.filter;

/**
 * A limited URL and the number of calls allowed on it within the interval.
 */
class ConcurrentBean {
	private String url;
	private long maxNum;

	ConcurrentBean(String url, long maxNum) {
		this.url = url;
		this.maxNum = maxNum;
	}

	public String getUrl() {
		return url;
	}

	public long getMaxNum() {
		return maxNum;
	}
}
