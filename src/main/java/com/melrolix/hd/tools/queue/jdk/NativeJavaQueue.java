/*
 * Keeps an in-process IQueue with one ConcurrentLinkedQueue per head name in a static map, served
 * as the single instance from newInstance(). Each put, get and length call first resolves its
 * queue through the synchronized getQueue, which creates the queue on first use. The headless
 * methods use the null head.
 */
package com.melrolix.hd.tools.queue.jdk;

import com.melrolix.hd.tools.queue.IQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.StringUtils;

public class NativeJavaQueue implements IQueue {
	private static Map<String, ConcurrentLinkedQueue> queueMap = new HashMap<String, ConcurrentLinkedQueue>();
	private static NativeJavaQueue javaQueue = new NativeJavaQueue();

	private NativeJavaQueue() {
	}

	public static NativeJavaQueue newInstance() {
		return javaQueue;
	}

	public void putMsg(String headName, String reqBody) throws Exception {
		// Blank messages are dropped silently, so they never count toward length.
		if (StringUtils.isBlank(reqBody))
			return;
		getQueue(headName).add(reqBody);
	}

	public void putMsg(String reqBody) throws Exception {
		putMsg(null, reqBody);
	}

	/**
	 * Null and blank keys all map to one shared default queue.
	 */
	private synchronized ConcurrentLinkedQueue getQueue(String _key) {
		if (StringUtils.isBlank(_key))
			_key = "_NULL";
		ConcurrentLinkedQueue queue = queueMap.get(_key);
		if (queue == null) {
			queue = new ConcurrentLinkedQueue();
			queueMap.put(_key, queue);
		}
		return queue;
	}

	public String getMsg(String headName) throws Exception {
		// poll returns null when the queue is empty.
		return (String) getQueue(headName).poll();
	}

	public String getMsg() throws Exception {
		return getMsg(null);
	}

	public long length() throws Exception {
		return length(null);
	}

	public long length(String headName) throws Exception {
		return getQueue(headName).size();
	}
}
