package com.melrolix.hd.tools.uitl;

import java.util.Hashtable;
import java.util.Map;

public abstract class AbstractFactory<K,V>
{
  private Map<K,V> factoryMap = new Hashtable<K,V>();
  
  public Map<K,V> getFactoryMap()
  {
    return factoryMap;
  }
  
  /**
   * Returns the cached value for the key; on a miss, calls init and stores its result under the
   * map's lock.
   */
  protected V get( K key )
  {
    V value = factoryMap.get(key);
    if( value != null )
    {
      return  value ;
    }
    synchronized( factoryMap )
    {
       // Another thread may have stored the key while this one waited for the lock.
       value = factoryMap.get(key);
       if( value != null )
       {
         return  value ;
       }
       value = init(key);
       factoryMap.put(key, value);
       return ( value );
    }
  }
  
  /**
   * Builds the value for a key on a cache miss. It must not return null, because Hashtable rejects
   * null values and the put would throw.
   */
  protected abstract V init(K key);
}
