/*
 * Adapts a RedisManager to the ICache and IQueue interfaces, turning each cache, counter, lock,
 * hash, list, set and queue call into one or more Redis commands on the shared rm. Ordinary values
 * are stored as SerializeUtil bytes under the key's UTF-8 bytes, while counters and locks are
 * stored as their toString text, which getCounter reads back. Every add, set, replace,
 * storeCounter and storeLock call funnels into addOrSet, which picks SETNX or SET and then applies
 * any expiry as a separate command. Reads funnel into the private get, which reverses the same
 * encoding. Most methods catch exceptions, log them and return false, 0 or null instead of
 * rethrowing, and the queue methods use a Redis list as a FIFO.
 */
package com.melrolix.hd.tools.cache.redis;

import com.melrolix.hd.tools.cache.ICache;
import com.melrolix.hd.tools.queue.IQueue;
import com.melrolix.hd.tools.uitl.DateBaseUtil;
import com.melrolix.hd.tools.uitl.SerializeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasterSlaveJedisClient implements ICache, IQueue {
	 private static final Logger log = LoggerFactory.getLogger(MasterSlaveJedisClient.class);
	    /**
	     * Every Redis command in this class goes through this manager, which is set once by the
	     * constructor.
	     */
	    private RedisManager rm;
	    private static final boolean TRUE = true;
	    private static final boolean FALSE = false;
	    private static final int ZERO = 0;

	    public MasterSlaveJedisClient(RedisManager rm) {
	        this.rm = rm;
	    }

	    /**
	     * 检查key是否存在
	     * 
	     * @param key
	     * @return
	     */
	    @Override
	    public boolean keyExists(String key) {
	        try {
	            // Any failure is logged and reported as false, so callers cannot tell an error
	            // from a missing key.
	            return this.rm.exists(key);
	        }
	        catch (Exception e) {
	            log.error(" exists key error ," + "key is " + key, e);
	            return FALSE;
	        }
	    }

	    /**
	     * 删除key
	     * 
	     * @param key
	     * @return
	     * @throws Exception
	     */
	    public boolean keyDel(String key) throws Exception {
	        try {
	            // True only when the manager reports at least one deleted key, so deleting an
	            // absent key gives false.
	            return this.rm.del(key) > ZERO ? TRUE : FALSE;
	        }
	        catch (Exception e) {
	            log.error(" del key error ," + "key is " + key, e);
	            return FALSE;
	        }
	    }

	    /**
	     * 设置key的生存时间 单位秒
	     * 
	     * @param key
	     * @param seconds
	     * @return
	     * @throws Exception
	     */
	    public boolean keyExpire(String key, int seconds) throws Exception {
	        try {
	            // The value is in seconds; true only when the manager returns a count above zero,
	            // and false on any error.
	            return this.rm.expire(key, seconds) > ZERO ? TRUE : FALSE;
	        }
	        catch (Exception e) {
	            log.error(" keyExpire key error ," + "key is " + key, e);
	            return FALSE;
	        }
	    }
	    
	    @Override
	    public boolean expire(String key,Long incr, long expire) {
	        try {
	            // The ICache timeout is in milliseconds and Redis wants seconds. They are rounded
	            // up, so 1500 ms becomes 2 s and 1 to 1000 ms become 1 s.
	            return this.keyExpire(key, (int) ((expire + 999) / 1000));
	        }
	        catch (Exception e) {
	            log.error(" exists key error ," + "key is " + key, e);
	            return FALSE;
	        }
	    }

	    /**
	     * 返回key生存时间
	     * 
	     * @param key
	     * @return
	     */
	    public Long keyTtl(String key) {
	        try {
	            // On failure the result is 0L, which callers cannot tell apart from a TTL of zero.
	            return this.rm.ttl(key);
	        }
	        catch (Exception e) {
	            log.error(" exists key error ," + "key is " + key, e);
	            return 0L;
	        }
	    }
	    
	    /**
	     * 添加或设置对象
	     * 
	     * @param key
	     * @param object
	     * @param expiry
	     * @param hashCode
	     * @return
	     */
	    @Override
	    public boolean add(String key, Object object, Date expiry, Integer hashCode)
	    {
	        // Add mode: the write uses SETNX, so an existing key is left untouched and false is
	        // returned.
	        return this.addOrSet(key, object, expiry, hashCode, TRUE, FALSE, FALSE);
	    }

	    /**
	     * Shared write path, where the flags pick the command. add=true uses SETNX (add,
	     * storeLock), replace=true first requires the key to exist (replace), and both false is a
	     * plain SET (set, storeCounter); add is checked before replace. asStr=true stores
	     * object.toString() as text (storeCounter, storeLock), and otherwise the serialized bytes
	     * are stored. Returns whether the write succeeded; exceptions are logged and give false,
	     * but a blank key throws.
	     */
	    private boolean addOrSet(String key, Object object, Date expiry,
	            Integer hashCode, boolean add, boolean replace, boolean asStr)
	    {
	        // Null, empty or whitespace-only keys skip all Redis calls and end at the
	        // IllegalArgumentException below.
	        if (!StringUtils.isBlank(key))
	        {
	            boolean flag = false;
	            try
	            {
	                boolean hasExpiry = false;
	                // Whole seconds until the expiry date; only a positive count leads to an
	                // expire call after the write, so a result of 0 or less leaves the key without
	                // a TTL.
	                int times = DateBaseUtil.getSecondTimeFromNow(expiry);
	                if (times > 0)
	                {
	                    hasExpiry = TRUE;
	                }
	                if (add)
	                {
	                    // A null object is written with SETNX and a null value and returns right
	                    // away, so no expiry is applied in this case.
	                    if (object == null)
	                    {
	                    	flag =  this.rm.setnx(key, null) > 0;
	                    	return flag;
	                    }
	                    // Text form: storeLock(key, 7L) stores "7", which get reads back when
	                    // asString is true.
	                    if (asStr)
	                    {
	                        flag =
	                                this.rm.setnx(key, object == null ? null : object.toString()) > 0;
	                    }
	                    else
	                    {
	                        // Binary form: UTF-8 key bytes and SerializeUtil bytes, the pair that
	                        // get decodes when asString is false.
	                        flag =
	                                this.rm.setnx(getBytes(key), SerializeUtil.serialize(object)) > 0;
	                    }
	                    // The TTL is set as a second command and only when SETNX actually wrote,
	                    // so an add that loses to an existing key leaves that key's TTL alone.
	                    if (hasExpiry && flag)
	                    {
	                        rm.expire(getBytes(key), times);
	                    }
	                    return flag;
	                }
	                if (replace)
	                {
	                    // Replace mode: an absent key returns false here without any write.
	                    flag = this.rm.exists(key);
	                    if (!flag)
	                    {
	                        return flag;
	                    }
	                }
	                if (object == null)
	                {
	                    // As in the add branch, a null object returns right after the write and
	                    // gets no expiry.
	                    flag = "OK".equals(this.rm.set(key, null));
	                    return flag;
	                }
	                if (asStr)
	                {
	                    // Counters take this branch, so storeCounter(key, 42L) stores "42", which
	                    // getCounter parses back with Long.valueOf.
	                    flag =
	                            "OK".equals(this.rm.set(key, object == null ? null : object.toString()));
	                }
	                else
	                {
	                    // The SET reply must equal "OK"; any other reply, including null, gives
	                    // false.
	                    flag =
	                            "OK".equals(this.rm.set(getBytes(key), SerializeUtil.serialize(object)));
	                }
	                // After a successful SET the TTL is applied by a separate command, and only
	                // when the expiry came to a positive number of seconds.
	                if (hasExpiry && flag)
	                {
	                    rm.expire(getBytes(key), times);
	                }
	                return flag;
	            }
	            catch (Exception e)
	            {
	                // Any error from serialization, the UTF-8 conversion or Redis ends here and
	                // yields false.
	                log.error(" add key error ", e);
	                flag = FALSE;
	            }
	            return flag;
	        }
	        throw new IllegalArgumentException("Key must not null.");

	    }
	    
	    /**
	     * 存储一个对象,如果该对象已经存在，则不存储
	     * 
	     * @param key
	     * @param object
	     * @param expire
	     *            ms值
	     * @return 如果存储成功返回true，否则返回false
	     */
	    @Override
	    public boolean addCoher(String key, Object object, int expire){
	        // expire counts milliseconds from now: 5000 gives a date 5000 ms ahead, which addOrSet
	        // converts to whole seconds.
	        return add(key, object, new Date(System.currentTimeMillis() + expire), null);
	    }

	    @Override
	    public boolean add(String key, Object object, Date expiry)
	    {
	        return add(key, object, expiry, null);
	    }

	    @Override
	    public boolean add(String key, Object object, Integer hashCode)
	    {
	        return add(key, object, null, hashCode);
	    }

	    @Override
	    public boolean add(String key, Object object)
	    {
	        return add(key, object, null, null);
	    }

	    /**
	     * 设置对象
	     * 
	     * @param key
	     * @param object
	     * @param expiry
	     * @param hashCode
	     * @return
	     */
	    @Override
	    public boolean set(String key, Object object, Date expiry, Integer hashCode)
	    {
	        // Set mode: writes whether or not the key already exists.
	        return addOrSet(key, object, expiry, hashCode, FALSE, FALSE, FALSE);
	    }

	    @Override
	    public boolean set(String key, Object object, Date expiry)
	    {
	        return set(key, object, expiry, null);
	    }

	    @Override
	    public boolean set(String key, Object object, Integer hashCode)
	    {
	        return set(key, object, null, hashCode);
	    }

	    @Override
	    public boolean set(String key, Object object)
	    {
	        return set(key, object, null, null);
	    }

	    /**
	     * 替换已经存在的。
	     * 
	     * @param key
	     * @param object
	     * @param expiry
	     * @param hashCode
	     * @return
	     */
	    @Override
	    public boolean replace(String key, Object object, Date expiry,
	            Integer hashCode)
	    {
	        // Replace mode: writes only when the key already exists.
	        return addOrSet(key, object, expiry, hashCode, FALSE, TRUE, FALSE);
	    }

	    @Override
	    public boolean replace(String key, Object object, Date expiry)
	    {
	        return replace(key, object, expiry, null);
	    }

	    @Override
	    public boolean replace(String key, Object object, Integer hashCode)
	    {
	        return replace(key, object, null, hashCode);
	    }

	    @Override
	    public boolean replace(String key, Object object)
	    {
	        return replace(key, object, null, null);
	    }

	    /**
	     * 获取缓存对象
	     * 
	     * @param keys
	     * @param hashCodes
	     * @param asString
	     * @return
	     */
	    private Map get(String[] keys, Integer[] hashCodes, boolean asString)
	    {
	        // A null or empty key array throws. Each non-blank key gets one read; blank keys are
	        // skipped and never appear in the map, so a lookup of them returns null.
	        if (keys != null && keys.length != 0)
	        {
	            Map map = new HashMap();
	            try
	            {
	                Object o = null;
	                byte[] temp = null;
	                for (String key : keys)
	                {
	                    if (StringUtils.isNotBlank(key))
	                    {

	                        if (asString)
	                        {
	                            // Text read: the reply is turned into a String, and an absent key
	                            // maps to null.
	                            o = this.rm.get(key);
	                            map.put(key, o == null ? null : o.toString());

	                        }
	                        else
	                        {
	                            temp = this.rm.get(getBytes(key));
	                            // Absent keys give null bytes and skip deserialization, so they
	                            // map to null rather than failing.
	                            o = temp == null ? null : SerializeUtil.unserialize(temp);
	                            map.put(key, o);
	                        }
	                    }
	                }
	                return map;
	            }
	            catch (Exception e)
	            {
	                // On error the map built so far is returned, so keys after the failing one are
	                // missing and read as null.
	                log.error(" get key " + keys + " error ", e);
	            }
	            return map;
	        }
	        throw new IllegalArgumentException("Key must not null.");
	    }

	    @Override
	    public Object get(String key, Integer hashCode, boolean asString)
	    {
	        // Wraps the single key in arrays and picks its entry; a blank key is skipped by the
	        // private get and gives null.
	        return get(new String[] { key }, new Integer[] { hashCode }, asString)
	                .get(key);
	    }

	    @Override
	    public Object get(String key, Integer hashCode)
	    {
	        return get(key, hashCode, false);
	    }

	    @Override
	    public Object get(String key)
	    {

	        return get(key, null, false);
	    }

	    @Override
	    public Map getMulti(String[] keys, Integer[] hashCodes, boolean asString)
	    {
	        return get(keys, hashCodes, asString);
	    }

	    @Override
	    public Map getMulti(String[] keys, Integer[] hashCodes)
	    {
	        return getMulti(keys, hashCodes, false);
	    }

	    @Override
	    public Map getMulti(String[] keys)
	    {
	        return getMulti(keys, null, false);
	    }

	    @Override
	    public Object[] getMultiArray(String[] keys, Integer[] hashCodes,
	            boolean asString)
	    {
	        // A null or empty keys array throws inside get before the array is built; blank or
	        // absent keys leave their slots null.
	        Map map = get(keys, hashCodes, asString);
	        // The array length always equals keys.length; slot i holds the value of keys[i].
	        Object[] o = new Object[keys.length];
	        for (int index = 0; index < keys.length; index++)
	        {
	            o[index] = map.get(keys[index]);
	        }
	        return o;
	    }

	    @Override
	    public Object[] getMultiArray(String[] keys, Integer[] hashCodes)
	    {
	        return getMultiArray(keys, hashCodes, false);
	    }

	    @Override
	    public Object[] getMultiArray(String[] keys)
	    {
	        return getMultiArray(keys, null, false);
	    }

	    @Override
	    public boolean delete(String key, Date expiry, Integer hashCode)
	    {
	        try
	        {
	            // keyDel already catches its own errors, so this returns false both for a missing
	            // key and for a failure.
	            return keyDel(key);
	        }
	        catch (Exception e)
	        {
	            log.error("delete key -- key is " + key, e);
	        }
	        return FALSE;

	    }

	    @Override
	    public boolean delete(String key, Date expiry)
	    {
	        return delete(key, expiry, null);
	    }

	    @Override
	    public boolean delete(String key)
	    {
	        return delete(key, null, null);
	    }

	    @Override
	    public boolean storeCounter(String key, Long counter, Integer hashCode)
	    {
	        return storeCounter(key, counter, null, hashCode);
	    }

	    @Override
	    public boolean storeCounter(String key, Long counter, Date expiry,
	            Integer hashCode)
	    {
	        // Plain SET in text form, so the counter is stored as its decimal string and any
	        // existing value is overwritten.
	        return addOrSet(key, counter, expiry, hashCode, FALSE, FALSE, TRUE);
	    }

	    @Override
	    public boolean storeCounter(String key, Long counter)
	    {
	        return storeCounter(key, counter, null, null);
	    }

	    @Override
	    public boolean storeCounter(String key, Long counter, Date expiry)
	    {
	        return storeCounter(key, counter, expiry, null);
	    }

	    @Override
	    public long decr(String key, long inc, Integer hashCode)
	    {
	        try
	        {
	            // The result is the value after decrementing; on error 0 is returned, which is
	            // also a valid counter value.
	            return this.rm.decrBy(key, inc);
	        }
	        catch (Exception e)
	        {
	            log.error(" decr key " + key + " error ", e);
	        }
	        return 0;
	    }

	    @Override
	    public long decr(String key, long inc)
	    {
	        return decr(key, inc, null);
	    }

	    @Override
	    public long decr(String key)
	    {
	        return decr(key, 1, null);
	    }

	    @Override
	    public long incr(String key, long inc, Integer hashCode)
	    {
	        try
	        {
	            // As with decr: the new value, or 0 after a logged error.
	            return this.rm.incrBy(key, inc);
	        }
	        catch (Exception e)
	        {
	            log.error(" incr key " + key + " error ", e);
	        }
	        return 0;
	    }

	    @Override
	    public long incr(String key, long inc)
	    {
	        return incr(key, inc, null);
	    }

	    @Override
	    public long incr(String key)
	    {
	        return incr(key, 1, null);
	    }

	    @Override
	    public long getCounter(String key, Integer hashCode)
	    {
	        // An absent key throws IllegalArgumentException, and a stored value that is not a
	        // decimal number makes Long.valueOf throw NumberFormatException.
	        if (keyExists(key))
	        {
	            // counters are stored as plain strings, so read them back as strings
	            return (Long.valueOf((String) get(new String[] { key },
	                    new Integer[] { hashCode }, TRUE).get(key))).longValue();
	        }
	        throw new IllegalArgumentException("key is not exit in redis");
	    }

	    @Override
	    public long getCounter(String key)
	    {
	        return getCounter(key, null);

	    }

	    @Override
	    public void setCacheName(String cacheName)
	    {

	    }

	    /**
	     * Turns a key or field into its UTF-8 bytes, the form that every binary Redis call here
	     * uses; null stays null.
	     */
	    private byte[] getBytes(String str) throws Exception {

	        if (str == null) {
	            return null;
	        }
	        else {
	            return str.getBytes("UTF-8");
	        }
	    }

	    /**
	     * Reverse of getBytes, used for hash field names read back from Redis; null stays null.
	     */
	    private String getString(byte[] bytes) throws Exception {

	        if (bytes == null) {
	            return null;
	        }
	        else {
	            return new String(bytes, "UTF-8");
	        }
	    }
	    public boolean hset(String key, String field, Object obj)
	            throws Exception {
	        try {
	            // Field and value use the same encoding as the binary form in addOrSet; true only
	            // when the manager reports a count above zero.
	            return this.rm.hset(getBytes(key), getBytes(field),
	                    SerializeUtil.serialize(obj)) > ZERO ? TRUE : FALSE;
	        }
	        catch (Exception e) {
	            log.error(" hset key " + key + " error ", e);
	            return FALSE;
	        }
	    }

	    public boolean hadd(String key, String field, Object obj)
	            throws Exception {
	        try {
	            // HSETNX: the field is written only if it is not already in the hash, and true
	            // means it was written.
	            return this.rm.hsetnx(getBytes(key), getBytes(field),
	                    SerializeUtil.serialize(obj)) > ZERO ? TRUE : FALSE;
	        }
	        catch (Exception e) {
	            log.error(" hadd key " + key + " error ", e);
	            return FALSE;
	        }
	    }

	    public Object hget(String key, String field) throws Exception {
	        try {
	            // The stored bytes are deserialized; any error, including one in deserialization,
	            // is logged and gives null.
	            return SerializeUtil.unserialize(this.rm.hget(getBytes(key), getBytes(field)));
	        }
	        catch (Exception e) {
	            log.error(" hget key " + key + " error ", e);
	        }
	        return null;

	    }

	    public boolean hexists(String key, String field) throws Exception {
	        try {
	            return this.rm.hexists(getBytes(key), getBytes(field));
	        }
	        catch (Exception e) {
	            log.error(" hexists key " + key + " error ", e);
	        }
	        return FALSE;

	    }

	    public Long hlen(String key) throws Exception {
	        try {
	            // A failure gives ZERO + 0L, a long 0, which is the same answer as for an empty or
	            // absent hash.
	            return this.rm.hlen(getBytes(key));
	        }
	        catch (Exception e) {
	            log.error(" hlen key " + key + " error ", e);
	        }
	        return ZERO + 0L;
	    }
	    /**
	     * 删除hash表中field对应的值
	     * 
	     * @param key
	     * @param field
	     * @return
	     * @throws Exception
	     */
	    public boolean hdel(String key, String field) throws Exception {
	        try {
	            // True only when the manager reports at least one removed field.
	            return this.rm.hdel(getBytes(key), getBytes(field)) > ZERO ? TRUE : FALSE;
	        }
	        catch (Exception e) {
	            log.error(" hlen key " + key + " error ", e);
	        }
	        return FALSE;
	    }

	    /**
	     * 获取hash表里面所有的key
	     * 
	     * @param key
	     * @return
	     * @throws Exception
	     */
	    public Set<String> hkeys(String key) throws Exception {
	        try {
	            // Field names come back as bytes and are decoded as UTF-8 into a new set; an error
	            // gives null, not an empty set.
	            Set<byte[]> keysByte = this.rm.hkeys(getBytes(key));
	            Set<String> keysStr = new HashSet<String>(keysByte.size());
	            for (byte[] bytes : keysByte) {
	                keysStr.add(getString(bytes));
	            }
	            return keysStr;
	        }
	        catch (Exception e) {
	            log.error(" hkeys key " + key + " error ", e);
	        }
	        return null;

	    }

	    /**
	     * 获取hash 表中的所有的entry
	     * 
	     * @param key
	     * @return
	     * @throws Exception
	     */
	    public Map<String, Object> hgetall(String key) throws Exception {
	        try {
	            // Each field name is decoded as UTF-8 and each value deserialized; an error gives
	            // null rather than a partial map.
	            Map<byte[], byte[]> keysByte = this.rm.hgetAll(getBytes(key));
	            Map<String, Object> keysStr = new HashMap<String, Object>(
	                    keysByte.size());
	            Set<Map.Entry<byte[], byte[]>> entrysSet = keysByte.entrySet();
	            for (Map.Entry<byte[], byte[]> entry : entrysSet) {
	                keysStr.put(getString(entry.getKey()),
	                        SerializeUtil.unserialize(entry.getValue()));
	            }
	            return keysStr;
	        }
	        catch (Exception e) {
	            log.error(" hgetall key " + key + " error ", e);
	        }
	        return null;
	    }

	    /**
	     * 
	     * 在队列的头部添加一个元素
	     * 
	     * @param key
	     * @param value
	     * @return
	     * @throws Exception
	     */
	    public boolean llpush(String key, Object value) throws Exception {
	        try {
	            // Pushes the serialized value onto the head of the list; true only when the
	            // manager returns a count above zero.
	            return this.rm.lpush(getBytes(key), SerializeUtil.serialize(value)) > ZERO ? TRUE : FALSE;
	        }
	        catch (Exception e) {
	            log.error(" llpush key " + key + " error ", e);
	            return FALSE;
	        }
	    }

	    /**
	     * 在尾部添加一个元素
	     * 
	     * @param key
	     * @param value
	     * @return
	     * @throws Exception
	     */
	    public boolean lrpush(String key, Object value) throws Exception {
	        try {
	            // Pushes onto the tail; putMsg uses this, so messages line up in arrival order.
	            return this.rm.rpush(getBytes(key), SerializeUtil.serialize(value)) > ZERO ? TRUE : FALSE;
	        }
	        catch (Exception e) {
	            log.error(" lrpush key " + key + " error ", e);
	            return FALSE;
	        }
	    }

	    /**
	     * 返回并删除移除列表的第一个元素
	     * 
	     * @param key
	     * @return
	     * @throws Exception
	     */
	    public Object llpop(String key) throws Exception {
	        try {
	            // Takes from the head; with putMsg pushing at the tail, this gives first-in,
	            // first-out order.
	            return SerializeUtil.unserialize(this.rm.lpop(getBytes(key)));
	        }
	        catch (Exception e) {
	            log.error(" llpop key " + key + " error ", e);
	        }
	        return null;
	    }

	    /**
	     * 移出列表最后一个元素
	     * 
	     * @param key
	     * @return
	     * @throws Exception
	     */
	    public Object lrpop(String key) throws Exception {
	        try {
	            // Takes from the tail, the same end that lrpush writes to.
	            return SerializeUtil.unserialize(this.rm.rpop(getBytes(key)));
	        }
	        catch (Exception e) {
	            log.error(" lrpop key " + key + " error ", e);
	        }
	        return null;
	    }

	    /**
	     * 返回列表申的元素个数
	     * 
	     * @param key
	     * @return
	     * @throws Exception
	     */
	    public Long llen(String key) throws Exception {
	        try {
	            // Zero on failure, the same answer as for an empty or absent list.
	            return this.rm.llen(getBytes(key));
	        }
	        catch (Exception e) {
	            log.error(" llen key " + key + " error ", e);
	        }
	        return ZERO + 0L;
	    }

	    /**
	     * Sadd 命令将一个或多个成员元素加入到集合中，已经存在于集合的成员元素将被忽略。
	     * 
	     * @param key
	     * @param value
	     * @return
	     * @throws Exception
	     */
	    public boolean sadd(String key, Object value) throws Exception {
	        try {
	            // The value is serialized first, so membership is decided by the serialized bytes;
	            // true only when the manager reports a count above zero.
	            return this.rm.sadd(getBytes(key), SerializeUtil.serialize(value)) > ZERO ? TRUE : FALSE;
	        }
	        catch (Exception e) {
	            log.error(" sadd key " + key + " error ", e);
	            return FALSE;
	        }
	    }

	    /**
	     * sPop 命令用于移除并返回集合中的一个随机元素。
	     * 
	     * @param key
	     * @return
	     * @throws Exception
	     */
	    public Object spop(String key) throws Exception {
	        try {
	            // Removes a random member and deserializes it; an error gives null.
	            return SerializeUtil.unserialize(this.rm.spop(getBytes(key)));
	        }
	        catch (Exception e) {
	            log.error(" spop key " + key + " error ", e);
	        }
	        return null;
	    }
	    // 未指定队列名时使用的默认队列
	    private static String NULL = "NULL_NULL";

	    @Override
	    public void putMsg(String queueName, String pkt) throws Exception
	    {
	        // Example: putMsg("q", "a") then putMsg("q", "b") makes getMsg("q") return "a" first.
	        this.lrpush(queueName, pkt);

	    }

	    @Override
	    public void putMsg(String pkt) throws Exception
	    {

	        this.putMsg(NULL, pkt);

	    }

	    @Override
	    public String getMsg(String queueName) throws Exception
	    {

	        // The popped value is cast to String, matching the String that putMsg stored.
	        return (String) this.llpop(queueName);
	    }

	    @Override
	    public String getMsg() throws Exception
	    {
	        return this.getMsg(NULL);
	    }

	    @Override
	    public boolean storeLock(String key, Long counterValue, Integer hashcode)
	    {
	        return storeLock(key, counterValue, null, hashcode);
	    }

	    @Override
	    public boolean storeLock(String key, Long counterValue )
	    {
	        return storeLock(key, counterValue, null, null);
	    }

	    @Override
	    public boolean storeLock(String key, Long counterValue, Date ttl)
	    {
	        return storeLock(key, counterValue, ttl, null);
	    }

	    @Override
	    public boolean storeLock(String key, Long counterValue, Date ttl, Integer hashCode)
	    {
	        // Add mode with text form, so SETNX lets only the first caller get true until the key
	        // is deleted or its TTL runs out; all storeLock overloads end here.
	        return addOrSet(key, counterValue, ttl, hashCode, true, false, true);
	    }

	    @Override
	    public long length() throws Exception
	    {
	        // Length of the default queue named by NULL.
	        return this.length(NULL);
	    }

	    @Override
	    public long length(String queueName) throws Exception
	    {
	        return this.llen(queueName);
	    }
	    @Override
	    public long decrRate(String key, long inc, Date expire, Integer hashCode)
	    {
	        // Always throws; the other decrRate overloads delegate here, so every decrRate call
	        // throws.
	        throw new UnsupportedOperationException("decrRate in not supported, Please use ICache Interfase!");
	    }

	    @Override
	    public long decrRate(String key, long inc, Date expire)
	    {
	        return decrRate(key, inc, expire, null);
	    }

	    @Override
	    public long decrRate(String key, Date expire)
	    {

	        return decrRate(key, 1, expire, null);
	    }

	    @Override
	    public long incrRate(String key, long inc, Date expire, Integer hashCode)
	    {
	        // Always throws; both other incrRate overloads delegate here, so every incrRate call
	        // throws.
	        throw new UnsupportedOperationException("incrRate in DB moder is not supported,Please use ICache Interfase!");
	    }

	    @Override
	    public long incrRate(String key, long inc, Date expire)
	    {
	        return incrRate(key, inc, expire, null);
	    }

	    @Override
	    public long incrRate(String key, Date expire)
	    {
	        return incrRate(key, 1, expire, null);
	    }
}
