package com.melrolix.hd.tools.net.httpsqs;

/**
 * A message taken from a queue, with the name of the queue it came from.
 */
public class EntityBean {

	private String queneName;
	private String data;

	public String getQueneName() {
		return queneName;
	}

	public void setQueneName(String queneName) {
		this.queneName = queneName;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
