/*
 * Mutable holder for one queue's status fields, whose names match the keys in
 * HttpsqsStatus.status.values; HttpsqsQueueClient.length reads only unread from it.
 */
package com.melrolix.hd.tools.net.httpsqs.client;

public class HttpsqsStatusBean {

	private String name;
	
	private long maxqueue;
	
	private long putpos;
	
	private long putlap;
	
	private long getpos;
	
	private long getlap;
	
	/**
	 * Summed across the OK servers by HttpsqsQueueClient.length.
	 */
	private long unread;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getMaxqueue() {
		return maxqueue;
	}

	public void setMaxqueue(long maxqueue) {
		this.maxqueue = maxqueue;
	}

	public long getPutpos() {
		return putpos;
	}

	public void setPutpos(long putpos) {
		this.putpos = putpos;
	}

	public long getPutlap() {
		return putlap;
	}

	public void setPutlap(long putlap) {
		this.putlap = putlap;
	}

	public long getGetpos() {
		return getpos;
	}

	public void setGetpos(long getpos) {
		this.getpos = getpos;
	}

	public long getGetlap() {
		return getlap;
	}

	public void setGetlap(long getlap) {
		this.getlap = getlap;
	}

	public long getUnread() {
		return unread;
	}

	public void setUnread(long unread) {
		this.unread = unread;
	}

	@Override
	public String toString() {
		// Lists all seven fields in declaration order, which keeps status values readable in log
		// output.
		return "HttpsqsStatusBean [name=" + name + ", maxqueue=" + maxqueue
				+ ", putpos=" + putpos + ", putlap=" + putlap + ", getpos="
				+ getpos + ", getlap=" + getlap + ", unread=" + unread + "]";
	}
	
	
}
