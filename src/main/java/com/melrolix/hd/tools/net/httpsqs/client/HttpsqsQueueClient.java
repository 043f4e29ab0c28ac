/*
 * Queue client implementing IQueue over the base client; every operation takes an explicit queue
 * name, and the no-argument forms fall back to this class's own NULL marker. The protected
 * constructor reads prefixed properties and resolves each listed server name as its own property.
 * It applies the configured default queue, runs check, and then registers an optional list of
 * queue names. length derives a queue's backlog from the per-server status map. The status and
 * reset methods pass straight to the base client's queue-named variants.
 */
package com.melrolix.hd.tools.net.httpsqs.client;

import com.melrolix.hd.tools.net.httpsqs.HttpsqsManager;
import com.melrolix.hd.tools.queue.IQueue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpsqsQueueClient extends HttpsqsBaseClient implements IQueue {

    /**
     * Declared here, so the no-argument methods in this class pass "NULL_NULL" rather than any
     * NULL from the base class.
     */
    private static final String NULL = "NULL_NULL";

    private static Logger logger = LoggerFactory.getLogger(HttpsqsQueueClient.class);

    public void putMsg(String queueName, String msg) throws HttpsqsException {
        super.putMsg(queueName, msg);
    }

    public String getMsg(String queueName) throws HttpsqsException {
        return super.getMsg(queueName);
    }

    public void putMsg(String msg) throws HttpsqsException {
        putMsg(NULL, msg);
    }

    public String getMsg() throws HttpsqsException {
        return getMsg(NULL);
    }

    public long length() throws HttpsqsException {
        return length(NULL);
    }

    /**
     * Sums unread counts over the servers whose status is "OK", and a null or empty map gives 0;
     * for example, one OK server with 5 unread and one failed server give 5.
     */
    public long length(String queueName) throws HttpsqsException {

        Map<String, HttpsqsHandleBean> map = getServiceStatus(queueName);

        long length = 0;

        if (map == null || map.isEmpty()) {
            return length;
        }

        Collection<HttpsqsHandleBean> collections = map.values();

        for (HttpsqsHandleBean bean : collections) {

            // getStatusBean is read only when the status is "OK"; every other server adds 0.
            length += StringUtils.equals("OK", bean.getStatus()) ? bean.getStatusBean().getUnread() : 0;

        }
        return length;
    }

    public HttpsqsStatusBean getMasterStatus(String queueName) throws HttpsqsRuntimeException {
        return super.getMasterStatus(queueName);
    }

    public Map<String, HttpsqsHandleBean> getServiceStatus(String queueName)
    {
        return super.getServiceStatus2QueueName(queueName);
    }

    public Map<String, Map<String, HttpsqsHandleBean>> getServiceStatus()
    {
        return super.getServiceStatus2All();
    }

    public Map<String, HttpsqsHandleBean> resetSynctime(String queueName,int second)
    {
        return super.resetSynctime2QueueName(queueName, second);
    }

    public Map<String, HttpsqsHandleBean> resetMaxqueue(String queueName,int maxNumber)
    {
        return super.resetMaxqueue2QueueName(queueName, maxNumber);
    }

    /**
     * Registers each name with the base client in array order, and a null array throws before any
     * name is registered.
     */
    public void initServiceMap(String [] queueNames) {

        for (String queueName: queueNames) {

            super.initServiceMap(queueName);
        }
    }

    public String[] getAllQueue() {
        return super.getAllQueue();
    }

    /**
     * constructor method for HttpsqsQueueClient. this method declare as protected.
     */
    protected HttpsqsQueueClient(String head) {

        String servers = HttpsqsManager.getProperties(head+"httpsqs_service", true);
        String httpsqs_master = HttpsqsManager.getProperties(head+"httpsqs_master",true);
        int rolltime = HttpsqsManager.getIntProperites(head+"httpsqs_rolltime", false);
        int c_time = HttpsqsManager.getIntProperites(head+"http_c_timeout", false);
        int r_time = HttpsqsManager.getIntProperites(head+"http_r_timeout", false);
        String charSet = HttpsqsManager.getProperties(head+"httpsqs_charSet", false);
        String queueName = HttpsqsManager.getProperties(head+"queueName", false);

        String [] strs = StringUtils.split(servers, ',');
        String service = null;
        Map<String, String> httpsqsMap = new HashMap<String, String>();
        for(String str : strs){
            service = HttpsqsManager.getProperties(str, true);
            httpsqsMap.put(str, service);
        }

        setCharset(charSet);
        setCtimeout(c_time);
        // Unlike HttpsqsClient, the default queue here comes from the prefixed queueName property.
        setDefualQueueName(queueName);
        setHttpsqsMap(httpsqsMap);
        setMaster(httpsqs_master);
        setRolltime(rolltime);
        setRtimeout(r_time);
        setService(servers);

        check(head);

        // Any exception while reading or registering the init list is only logged, so the client
        // is still constructed; the info line is reached only when every name has registered.
        try {

            String initStr = HttpsqsManager.getProperties(head+"init_queueName", false);

            // Comma-separated names, where adjacent commas collapse just as in the server list.
            String [] initQueueNames = StringUtils.split(initStr, ',');

            initServiceMap(initQueueNames);

            logger.info("Init queue name is :" +Arrays.toString(initQueueNames));
        } catch (Exception e) {

            logger.warn("Init queue name is error. ", e);
        }
    }

}
