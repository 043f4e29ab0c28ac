/*
 * Static, non-instantiable entry point that hands out the shared NativeJavaLock and whatever
 * NativeJavaQueue.newInstance returns.
 */
package com.melrolix.hd.tools.cache.jdk;

import com.melrolix.hd.tools.queue.jdk.NativeJavaQueue;

public class NativeJavaFactory {

    private NativeJavaFactory() {
    }

    public static NativeJavaLock newInstance() {
        return NativeJavaLock.newInstance();
    }

    public static NativeJavaQueue getQueueFactory() {
        return NativeJavaQueue.newInstance();
    }


}
