/*
 * Callback contract that receives the IP and port of the new master after a switch.
 */
package com.melrolix.hd.tools.cache.redis;

/**
 * 主备切换监听器
 */

interface ChangeMasterListener {
	void changeMaster(final String masterIP ,final int masterPort);
}
