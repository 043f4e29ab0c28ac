/*
 * A Jedis connection whose identity is its client's host and port: equals accepts any Jedis
 * pointing at the same host and port, and toString renders it as host:port.
 */
package com.melrolix.hd.tools.cache.redis;

import redis.clients.jedis.Jedis;

/**
 * 按host和port比较的Jedis连接，重写了equals和toString方法
 */

class HAJedis extends Jedis {
	public HAJedis(String host, int port, int timeout) {
		super(host, port, timeout);
	}

	public HAJedis(String host, int port) {
		super(host, port);
	}

	public HAJedis(String host) {
		super(host);
	}

	@Override
	public boolean equals(Object obj) {
		// Only the host string and port are compared, so two separate connections to the same
		// server are equal, and a null or non-Jedis argument gives false.
		if (!(obj instanceof Jedis))
			return false;
		Jedis jedis = (Jedis) obj;
		if (this.getClient().getHost().equals(jedis.getClient().getHost())
				&& this.getClient().getPort() == jedis.getClient().getPort()) {
			return true;
		}
		return false;
	}

	/**
	 * The same host-and-port test against a bare ip and port, so no second connection is needed to
	 * compare.
	 */
	public boolean equals(String ip, int port) {
		if (this.getClient().getHost().equals(ip)
				&& this.getClient().getPort() == port) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(this.getClient().getHost())).append(":")
				.append(this.getClient().getPort()).toString();
	}

	public String getIp() {
		return this.getClient().getHost();
	}

	public int getPort() {
		return this.getClient().getPort();
	}

	public int getTimeout() {
		return 0;
	}
}
