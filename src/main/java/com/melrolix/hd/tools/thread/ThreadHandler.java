/*
 * Declares one callback with no arguments and no result, for implementers to run.
 */
package com.melrolix.hd.tools.thread;

public interface ThreadHandler {
	public void handler();
}
