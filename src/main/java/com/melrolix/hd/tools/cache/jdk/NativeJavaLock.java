/*
 * Keeps in-process locks as entries in a Hashtable keyed by name. Every getLock and getLockTimeout
 * overload goes through getPrivateLock, which adds the entry when the key is absent and can retry
 * with a sleep between tries. One shared instance is built at class initialisation, and its
 * constructor starts the LockTimeout thread that removes expired entries until stopHeart is
 * called. releaseLock and deleteLock remove an entry by key whoever added it.
 */
package com.melrolix.hd.tools.cache.jdk;

import com.melrolix.hd.tools.cache.ILock;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native java lock
 */
public class NativeJavaLock implements ILock {

    /**
     * Volatile, so the cleanup thread sees the write from stopHeart at its next loop check.
     */
    private volatile boolean run = true;


    private Map<String, NativeJavaBean> lockMap = new Hashtable<String, NativeJavaBean>();
    /**
     * Built during class initialisation, so the first call to newInstance starts the cleanup
     * thread. The private constructor keeps this the only instance.
     */
    private static volatile NativeJavaLock javaLock = new NativeJavaLock();
    private static final Logger logger = LoggerFactory.getLogger(NativeJavaLock.class);


    private NativeJavaLock() {
        Thread t = new Thread(new LockTimeout());
        t.start();
    }

    public static NativeJavaLock newInstance() {
        return javaLock;
    }

    /**
     * Every 100 ms this removes entries whose lifetime has run out. With lockTime 1000 and
     * loseTime 500, the entry goes once now passes 1500. Expired keys are gathered first and
     * released afterwards, both holding the map's monitor, so no thread changes the map while
     * its key set is being iterated or takes a key between its check and its release.
     */
    class LockTimeout implements Runnable {

        public void run() {

            Set<String> set = null;
            List<String> list = null;
            NativeJavaBean lockBean = null;

            long now = 0;

            while (run) {

                now = System.currentTimeMillis();

                list = new ArrayList<String>();


                set = lockMap.keySet();

                synchronized (lockMap) {
                for (String key : set) {
                    lockBean = lockMap.get(key);
                    if (lockBean.getLoseTime() > 0 && now > (lockBean.getLockTime() + lockBean.getLoseTime())) {
                        list.add(key);
                    }
                }

                for (String key : list) {
                    releaseLock(key);
                }
                }

                try {
                    // Interrupts are swallowed here, so only stopHeart ends this loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }


        }
    }


    public boolean deleteLock(String key, String fromThread) {
        // Always returns true, even for an absent key, which logs a null bean; fromThread only
        // picks the log message.
        NativeJavaBean bean = lockMap.remove(key);

        if (fromThread == null) {
            logger.info("----delete lock ----" + bean);
        } else {
            logger.info("----thread remove lock ----" + bean);
        }
        return true;
    }


    public boolean deleteLock(String key) {
        return deleteLock(key, null);
    }

    public boolean getLock(String key) {
        // Shared defaults: create if absent, one try, no sleep, and timeout -1, so the entry never
        // expires. The getLockTimeout forms pass their timeout as the entry's lifetime.
        return getPrivateLock(key, true, false, 1, 0, -1);
    }

    public boolean getLock(String key, boolean flag) {
        return getPrivateLock(key, flag, false, 1, 0, -1);
    }

    public boolean getLock(String key, boolean flag, long loopNum, long sleepTime) {
        return getPrivateLock(key, flag, false, loopNum, sleepTime, -1);
    }

    public boolean getLock(String key, long loopNum, long sleepTime) {
        return getPrivateLock(key, true, false, loopNum, sleepTime, -1);
    }

    public boolean getLockTimeout(String key, boolean flag, long timeout) {
        return getPrivateLock(key, flag, false, 1, 0, timeout);
    }

    public boolean getLockTimeout(String key, boolean flag, long loopNum, long sleepTime, long timeout) {
        return getPrivateLock(key, flag, false, loopNum, sleepTime, timeout);
    }

    public boolean getLockTimeout(String key, long timeout) {
        return getPrivateLock(key, true, false, 1, 0, timeout);
    }

    public boolean getLockTimeout(String key, long loopNum, long sleepTime, long timeout) {
        return getPrivateLock(key, true, false, loopNum, sleepTime, timeout);
    }


    /**
     * lockFlag is false from every caller, so with createFlag false this always returns false. A
     * loopNum of 0 or less also returns false without trying.
     */
    private boolean getPrivateLock(String key, boolean createFlag, boolean lockFlag, long loopNum, long sleepTime, long timeout) {

        try {
            boolean _flag = false;
            NativeJavaBean bean = null;
            // Example: loopNum 3 with sleepTime 200 gives up to three tries. Because the sleep
            // also follows the last failed try, a full failure sleeps about 600 ms.
            for (int i = 0; i < loopNum; i++) {
                if (lockMap.containsKey(key)) {
                    _flag = false;
                } else if (!lockFlag && !createFlag) {
                    _flag = false;
                } else {
                    // The key is checked again under the instance monitor, so two threads that
                    // both saw it absent cannot both store it.
                    synchronized (this) {
                        bean = new NativeJavaBean(key, System.currentTimeMillis(), timeout);
                        if (!lockMap.containsKey(key)) {
                            lockMap.put(key, bean);
                            _flag = true;
                        } else {
                            _flag = false;
                        }
                    }

                }

                if (_flag) {
                    break;
                }


                try {
                    // An interrupt during the sleep is kept on the thread for the caller.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // With the flag set, later sleeps in this loop throw at once, so the remaining
                    // tries run back to back.
                    Thread.currentThread().interrupt();
                }

            }
            logger.info("----get lock----" + key + " is " + _flag);

            return _flag;
        } catch (Exception e) {
            // A null key makes the Hashtable throw NullPointerException, which lands here and
            // yields false.
            logger.error("----get lock----" + ", key is " + key + " '", e);
        }

        return false;
    }


    @Override
    public boolean releaseLock(String key) {
        return deleteLock(key);
    }


    @Override
    public boolean storeLock(String key) {
        return true;
    }


    public void stopHeart() {
        // Only ends the cleanup loop, and nothing restarts it, so entries with a lifetime then
        // stay until released.
        run = false;
    }
}
