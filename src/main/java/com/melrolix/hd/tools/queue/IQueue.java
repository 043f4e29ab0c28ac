/*
 * Contract for queues of string messages: put and take a message by head name or by a default
 * head, and report a queue's length.
 */
package com.melrolix.hd.tools.queue;

public interface IQueue {
  public abstract void putMsg(String headName, String msg)
    throws Exception;

  public abstract void putMsg(String msg)
    throws Exception;

  public abstract String getMsg(String headName)
    throws Exception;

  public abstract String getMsg()
    throws Exception;

  public abstract long length()
    throws Exception;

  public abstract long length(String headName)
    throws Exception;
}
