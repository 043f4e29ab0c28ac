/*
 * Picks an IQueue implementation from an EnumHDToolType (HTTPSQS, REDIS or JVM) and throws
 * IllegalArgumentException for any other type, including null. The overloads that take a head name
 * pass it to the HTTPSQS and REDIS backends. The overloads without a type read it from
 * HdToolProperties.getQueueType() and delegate to the typed versions.
 */
package com.melrolix.hd.tools.queue;

import com.melrolix.hd.tools.cache.jdk.NativeJavaFactory;
import com.melrolix.hd.tools.cache.redis.RedisFactory;
import com.melrolix.hd.tools.net.httpsqs.HttpsqsEntityManager;
import com.melrolix.hd.tools.net.httpsqs.manager.HttpsqsConfigEntityManager;
import com.melrolix.hd.tools.uitl.EnumHDToolType;
import com.melrolix.hd.tools.uitl.HdToolProperties;

public class QueueFactory {
  public static final IQueue newQueue(EnumHDToolType queueType, String queueHead)
  {
    if (EnumHDToolType.HTTPSQS == queueType) {
      return HttpsqsConfigEntityManager.newHttpsqsConfigEntityManager(queueHead);
    }
    if (EnumHDToolType.REDIS == queueType) {
      return RedisFactory.getQueueFactory(queueHead);
    }
    // The JVM branch ignores queueHead and makes the same call as the headless overload.
    if (EnumHDToolType.JVM == queueType) {
      return NativeJavaFactory.getQueueFactory();
    }

    throw new IllegalArgumentException(" Lock type is not support. Support type is HTTPSQS, REDIS. But type is " + queueType);
  }

  /**
   * Delegates with the configured type, so an unsupported configured value surfaces as the
   * IllegalArgumentException from the typed overload.
   */
  public static final IQueue newQueue(String queueHead)
  {
    return newQueue(HdToolProperties.getQueueType(), queueHead);
  }

  public static final IQueue newQueue(EnumHDToolType queueType) {
    if (EnumHDToolType.HTTPSQS == queueType) {
      return HttpsqsEntityManager.instance();
    }
    if (EnumHDToolType.REDIS == queueType) {
      return RedisFactory.getQueueFactory();
    }
    if (EnumHDToolType.JVM == queueType) {
      return NativeJavaFactory.getQueueFactory();
    }

    throw new IllegalArgumentException(" Lock type is not support. Support type is HTTPSQS, REDIS. But type is " + queueType);
  }

  public static final IQueue newQueue() {
    return newQueue(HdToolProperties.getQueueType());
  }
}
