/*
 * Keeps a client for a group of queue nodes reached over HTTP, and moves reads and writes to other
 * nodes when one fails. check() validates the settings, builds per-queue URL tables and starts a
 * heartbeat thread; after that, putMsg and getMsg send requests and, on failure, walk through the
 * queue's other nodes. Callers and the heartbeat share four synchronized maps: every node URL per
 * queue, the master URL per queue, and the node currently chosen for writes and for reads. Every
 * rolltime seconds the heartbeat moves writes back to a master that answers again, and moves reads
 * to a non-master node that has unread messages.
 */
package com.melrolix.hd.tools.net.httpsqs.client;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpsqsBaseClient {

	private static Logger logger = LoggerFactory.getLogger(HttpsqsBaseClient.class);

	/**
	 * Volatile, so a stopHeartBeat call on another thread is seen by the heartbeat loop; the loop
	 * only rechecks it after a full sleep and round.
	 */
	private volatile boolean run = true;

	/**
	 * Key into httpsqsMap naming the master node; its URL seeds the master, put and get selections
	 * of every new queue.
	 */
	private String master;

	/**
	 * Comma-separated node keys; check requires the same count as httpsqsMap and that each key is
	 * present.
	 */
	private String service;

	/**
	 * Seconds between heartbeat rounds; rolltime and both timeouts below are replaced by 60 in
	 * check when zero or negative.
	 */
	private int rolltime;

	private int ctimeout;

	private int rtimeout;

	private static final int DEFAULT_ROLLTIME = 60;

	private static final int DEFAULT_CTIMEOUT = 60;

	private static final int DEFAULT_RTIMEOUT = 60;

	/**
	 * Queue name to the URL currently used for put; the default queue is stored under the null
	 * key.
	 */
	private volatile Map<String, String> putServiceMap = Collections.synchronizedMap(new HashMap<String, String>());

	private volatile Map<String, String> getServiceMap = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Queue name to (node key to node URL with "&name=queue" appended, or the raw URL when the
	 * queue name is blank).
	 */
	private Map<String, Map<String, String>> serviceMap = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

	private Map<String, String> masterServiceMap = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Node key to base URL, replaced as a whole by setHttpsqsMap and read by check and
	 * initServiceMap.
	 */
	private Map<String, String> httpsqsMap = new HashMap<String, String>();

	/**
	 * Normalised by check: blank becomes null, which keys the default queue everywhere.
	 */
	private String defualQueueName;

	public static final char SPLI_CHAR = ',';

	public static final String DEFUAL_CHARSET = "UTF-8";

	private String charset;

	private static Gson gson = new Gson();

	private static final String PAR_NAME = "&name=";

	/** 根据此值表示查询、重置所有队列的状态、最大队列数、同步时间等信息 */
	private static final String ALL = "httpsqs&all&str&defual&thank";

	/**
	 * Used as the queue key meaning "the queue named inside the configured URL".
	 */
	public static final String NULL = null;

	/**
	 * When false, failover in putMsg and getMsg is recorded in Service but not logged.
	 */
	private boolean warn = false;

	/**
	 * Must run after the setters and before any put or get, because it fills defaults and builds
	 * the tables. Each call starts one more Heartbeat thread and registers this client. Example:
	 * service "a,b" passes with httpsqsMap {a, b} and throws with {a, b, c}.
	 */
	public void check(String name) throws IllegalArgumentException {
		checkStr(service, "service is not empty!");
		checkStr(master, "master is not empty!");
		rolltime = getDefualValue(rolltime, DEFAULT_ROLLTIME);
		ctimeout = getDefualValue(ctimeout, DEFAULT_CTIMEOUT);
		rtimeout = getDefualValue(rtimeout, DEFAULT_RTIMEOUT);
		defualQueueName = StringUtils.isBlank(defualQueueName) ? NULL
				: defualQueueName;
		charset = StringUtils.isBlank(charset) ? DEFUAL_CHARSET : charset;

		// StringUtils.split drops empty tokens, so "a,,b" yields two keys.
		String[] strs = StringUtils.split(service, SPLI_CHAR);
		// 配置文件里的服务和url的数量不相等
		if (strs.length != httpsqsMap.size()) {
			throw new IllegalArgumentException("services [" + service
					+ "] and  url is [" + httpsqsMap + "] is not mate!");
		}
		String url = null;
		for (String str : strs) {
			if (!httpsqsMap.containsKey(str)) {
				throw new IllegalArgumentException("no key [" + str + "] url!");
			}
			url = httpsqsMap.get(str);
			// Without a default queue the queue name must already be in each URL. With one, the
			// name is appended later, so the URL must not carry "&name=".
			if (StringUtils.isBlank(defualQueueName)) {
				if (!checkQueuePar(url)) {
					throw new IllegalArgumentException(" Url [" + url
							+ "] must have [" + PAR_NAME + "] substring !");
				}
			} else {
				if (checkQueuePar(url)) {
					throw new IllegalArgumentException(" Url [" + url
							+ "] must have [" + PAR_NAME + "] substring !");
				}
			}
		}

		// Tables are built before the heartbeat starts, so the first round already sees the
		// default queue; registration lets stopHeartBeat reach this thread.
		initServiceMap(defualQueueName);
		Heartbeat heartbeat = new Heartbeat(name + "Heartbeat-thread01");
		heartbeat.start();
		stop2Service(this);
	}

	void initServiceMap(String queueName) {
		if (!isAll(queueName)) {
			if (!serviceMap.containsKey(queueName)) {
				Map<String, String> map = new HashMap<String, String>();
				Set<String> set = httpsqsMap.keySet();
				for (String str : set) {
					if (StringUtils.isBlank(queueName)) {
						map.put(str, httpsqsMap.get(str));
					} else {
						map.put(str, httpsqsMap.get(str) + PAR_NAME + queueName);
					}
				}
				serviceMap.put(queueName, map);
			}

			if (!masterServiceMap.containsKey(queueName)) {
				// All three selections of a new queue start on the master node.
				setMasterService(queueName, httpsqsMap.get(master));
			}

			if (!getServiceMap.containsKey(queueName)) {
				setGetService(queueName, httpsqsMap.get(master));
			}

			if (!putServiceMap.containsKey(queueName)) {
				setPutService(queueName, httpsqsMap.get(master));
			}
		}
	}

	/**
	 * Blank names go under the null key with the URL unchanged; other names get "&name=" and the
	 * name appended.
	 */
	private void putService(String queueName, String url,
			Map<String, String> map) {
		if (StringUtils.isBlank(queueName)) {
			map.put(NULL, url);
		} else {
			map.put(queueName, url + PAR_NAME + queueName);
		}
	}

	private boolean checkQueuePar(String url) {
		return StringUtils.contains(url, PAR_NAME);
	}

	private void setPutService(String queueName, String url) {
		putService(queueName, url, putServiceMap);
	}

	private void setGetService(String queueName, String url) {
		putService(queueName, url, getServiceMap);
	}

	private void setMasterService(String queueName, String url) {
		putService(queueName, url, masterServiceMap);
	}

	private void checkStr(String str, String message) {
		if (StringUtils.isBlank(str)) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Zero or negative means "not set", so the default is used.
	 */
	private int getDefualValue(int num, int defual) {
		if (num <= 0) {
			return defual;
		}
		return num;
	}

	private String getPutServiceUrl(String queueName) {
		return putServiceMap.get(queueName);
	}

	private String getGetServiceUrl(String queueName) {
		return getServiceMap.get(queueName);
	}

	/**
	 * Returns the parsed status only when the master answered with a non-blank body; otherwise
	 * throws with the bean's message.
	 */
	HttpsqsStatusBean getMasterStatus(String queueName)
			throws HttpsqsRuntimeException {
		Map<String, HttpsqsHandleBean> map = masterHttpsqsInfo(queueName, true,
				"getMasterStatus");
		HttpsqsHandleBean bean = map.get(queueName);
		if (StringUtils.equals("OK", bean.getStatus())) {
			return bean.getStatusBean();
		}

		throw new HttpsqsRuntimeException(bean.getMessage());
	}

	/**
	 * Covers every queue in masterServiceMap, keyed by queue name.
	 */
	Map<String, HttpsqsHandleBean> getMasterStatus2All()
			throws HttpsqsRuntimeException {
		return masterHttpsqsInfo(ALL, true,
				"getAllMasterStatus");
	}

	/**
	 * The message goes as the request body, so the request is sent with output enabled.
	 */
	private String putOneMsg(String queueName, String msg) throws IOException {
		String url = getPutServiceUrl(queueName);
		url = url + "&opt=" + "put";
		return sendMessage(url, msg);
	}

	/**
	 * No body is passed, so sendMessage leaves output off and only reads the reply.
	 */
	private String getOneMsg(String queueName) throws IOException {
		String url = getGetServiceUrl(queueName);
		url = url + "&opt=" + "get";
		return sendMessage(url, null);
	}

	/**
	 * Loops until a node replies HTTPSQS_PUT_OK. Each failure records its reason in Service, and
	 * the next node from Service.set is stored in the shared putServiceMap, so later calls stay on
	 * it until the heartbeat moves it back. When no node is left, set throws HttpsqsException
	 * listing the reasons.
	 */
	void putMsg(String queueName, String msg) throws HttpsqsException {
		initServiceMap(queueName);

		boolean retry = false;
		Service service = new Service(queueName);
		String urlStr = null;
		do {
			// Read before the request, so the log and the failure record name the node actually
			// tried.
			urlStr = putServiceMap.get(queueName);
			try {
				String info = putOneMsg(queueName, msg);
				if (StringUtils.equals(info, "HTTPSQS_PUT_OK")) {
					retry = false;
				} else {
					if (warn) {
						logger.warn(urlStr + " service put error!");
					}
					service.put(urlStr, "put error!");
					putServiceMap.put(queueName, service.set(urlStr));
					retry = true;
				}
			} catch (Exception e) {
				if (warn) {
					logger.warn(urlStr + " is not service!", e);
				}
				service.put(urlStr, "not service!");
				putServiceMap.put(queueName, service.set(urlStr));
				retry = true;
			}
		} while (retry);
	}

	void putMsg(String msg) throws HttpsqsException {
		putMsg(NULL, msg);
	}

	/**
	 * HTTPSQS_GET_END means this node's queue is empty, so the next node is tried. If every node
	 * is empty it returns null instead of throwing. Connection failures still throw once the nodes
	 * run out.
	 */
	String getMsg(String queueName) throws HttpsqsException {
		initServiceMap(queueName);

		String info = null;
		boolean retry = false;
		Service service = new Service(queueName);
		String urlStr = null;
		do {
			urlStr = getServiceMap.get(queueName);
			try {
				info = getOneMsg(queueName);
				if (StringUtils.equals(info, "HTTPSQS_GET_END")) {
					if (warn) {
						logger.warn(urlStr + " service get no data!");
					}
					service.put(urlStr, "no data!");
					try {
						getServiceMap.put(queueName, service.set(urlStr));
						retry = true;
					} catch (HttpsqsException e) {
						info = null;
						retry = false;
					}
				} else {
					retry = false;
				}
			} catch (Exception e) {
				if (warn) {
					logger.warn(urlStr + " is not service!", e);
				}
				service.put(urlStr, "not service!");
				getServiceMap.put(queueName, service.set(urlStr));
				retry = true;
			}
		} while (retry);
		return info;
	}

	String getMsg() throws HttpsqsException {
		return getMsg(NULL);
	}

	class Heartbeat extends Thread {

		/**
		 * Create a new Thread with the given <code>name</code>.
		 * 
		 * @param name
		 */
		public Heartbeat(String name) {
			super(name);
		}

		@Override
		public void run() {
			while (run) {
				try {
					HttpsqsStatusBean statusBean = null;
					Set<String> set = null;
					String url = null;

					// Sleeps first, so the first check happens rolltime seconds after start.
					Thread.sleep(rolltime * 1000);
					// Keys are copied, so queues added by other threads during the round do not
					// disturb iteration.
					set = new HashSet<String>(Arrays.asList(putServiceMap.keySet().toArray(EMPTY_NAMES)));
					// 主服务可用时将put节点切回主服务
					Map<String, HttpsqsHandleBean> temp = getMasterStatus2All();
					for (String str : set) {
						try {
							url = masterServiceMap.get(str);
							// Acts only on queues whose writes have left the master. The master
							// counts as back when its status JSON parsed with a non-blank name. An
							// error for one queue is logged and the other queues still run.
							if (!StringUtils.equals(putServiceMap.get(str), url)) {
								statusBean = temp.get(str).getStatusBean();
								if (statusBean != null
										&& StringUtils.isNotBlank(statusBean
												.getName())) {
									putServiceMap.put(str, url);
								}
							}
						} catch (Exception e) {
							logger.error(
									"Heartbeat put node run error! queueName is ["
											+ str + "]", e);
						}
					}

					set = new HashSet<String>(Arrays.asList(getServiceMap.keySet().toArray(EMPTY_NAMES)));
					Map<String, String> map = null;
					Set<String> keySet = null;
					Map<String, Map<String, HttpsqsHandleBean>> serviceTemp = getServiceStatus2All();
					Map<String, HttpsqsHandleBean> urlMap = null;
					HttpsqsHandleBean bean = null;
					// For each queue, nodes are scanned in serviceMap order. The first non-master
					// node answering OK with unread above zero becomes the read node; if none
					// qualifies, the read node is left unchanged.
					for (String str : set) {
						map = serviceMap.get(str);
						keySet = map.keySet();
						urlMap = serviceTemp.get(str);
						try {
							for (String key : keySet) {
								// 将从服务中不为主服务且未读数不为零的节点设置为get节点
								if (!StringUtils.equals(map.get(key),
										masterServiceMap.get(str))) {
									bean = urlMap.get(key);
									if (StringUtils.equals("OK",
											bean.getStatus())) {
										statusBean = bean.getStatusBean();
										if (statusBean != null
												&& statusBean.getUnread() > 0) {
											getServiceMap.put(str, map.get(key));
											break;
										}
									}
								}
							}
						} catch (Exception e) {
							logger.error(
									"Heartbeat get node run error! queueName is ["
											+ str + "]", e);
						}

					}
					logger.info("GetService = " + getServiceMap
							+ " PutService = " + putServiceMap + " Master = "
							+ master);
				} catch (Exception e) {
					logger.error("Heartbeat error!", e);
				}
			}
		}

	}

	/**
	 * Asks every node of one queue for status_json and returns node key to result bean.
	 */
	Map<String, HttpsqsHandleBean> getServiceStatus2QueueName(String queueName) {
		String opt = "&opt=status_json";
		return resetHttpsqsInfo(queueName, opt, true, "getServiceStatus").get(
				queueName);
	}

	Map<String, Map<String, HttpsqsHandleBean>> getServiceStatus2All() {
		String opt = "&opt=status_json";
		return resetHttpsqsInfo(ALL, opt, true, "getAllServiceStatus");
	}

	/**
	 * Sent to every node with isJson false, so the bean only records whether a non-blank reply
	 * came back.
	 */
	Map<String, HttpsqsHandleBean> resetMaxqueue2QueueName(String queueName,
			int num) {
		String opt = "&opt=maxqueue&num=" + num;
		return resetHttpsqsInfo(queueName, opt, false, "resetMaxqueue").get(
				queueName);
	}

	Map<String, Map<String, HttpsqsHandleBean>> resetMaxqueue2All(int num) {
		String opt = "&opt=maxqueue&num=" + num;
		return resetHttpsqsInfo(ALL, opt, false, "resetAllMaxqueue");
	}

	Map<String, HttpsqsHandleBean> resetSynctime2QueueName(String queueName,
			int num) {
		String opt = "&opt=synctime&num=" + num;
		return resetHttpsqsInfo(queueName, opt, false, "resetSynctime").get(
				queueName);
	}

	Map<String, Map<String, HttpsqsHandleBean>> resetSynctime2All(int num) {
		String opt = "&opt=synctime&num=" + num;
		return resetHttpsqsInfo(ALL, opt, false, "resetAllSynctime");
	}

	/**
	 * ALL selects every queue in serviceMap; a single name has its tables created first. Each
	 * node's failure becomes an ERROR bean ("no service" on exception) and does not stop the rest.
	 * Example: opt "&opt=synctime&num=5" is appended to each node URL.
	 */
	private Map<String, Map<String, HttpsqsHandleBean>> resetHttpsqsInfo(
			String queueName, String opt, boolean isJson, String message) {
		Set<String> set = null;
		if (isAll(queueName)) {
			set = new HashSet<String>(Arrays.asList(serviceMap.keySet().toArray(EMPTY_NAMES)));
		} else {
			set = new HashSet<String>();
			set.add(queueName);
			initServiceMap(queueName);
		}
		String url = null;
		String info = null;
		HttpsqsHandleBean handleBean = null;
		Map<String, Map<String, HttpsqsHandleBean>> queueMap = new HashMap<String, Map<String, HttpsqsHandleBean>>();
		Map<String, HttpsqsHandleBean> nodeBeans = null;
		Map<String, String> nodeUrls = null;
		Set<String> keySet = null;
		for (String str : set) {
			nodeBeans = new HashMap<String, HttpsqsHandleBean>();
			nodeUrls = serviceMap.get(str);
			keySet = nodeUrls.keySet();
			for (String key : keySet) {
				url = nodeUrls.get(key) + opt;
				handleBean = new HttpsqsHandleBean();
				try {
					info = sendMessage(url, null);
					if (StringUtils.isNotBlank(info)) {
						handleBean.setStatus("OK");
						if (isJson) {
							handleBean.setStatusBean(gson.fromJson(info,
									HttpsqsStatusBean.class));
						}
						handleBean.setMessage(message + " success!");

					} else {
						handleBean.setStatus("ERROR");
						handleBean.setMessage(message + " error!");
						logger.error("QueueName is [" + str + "] node url is ["
								+ url + "] return error! ");
					}

				} catch (Exception e) {
					handleBean.setStatus("ERROR");
					handleBean.setMessage("no service");
					logger.error("QueueName is [" + str + "] node url is ["
							+ url + "] error! no service", e);
				}
				nodeBeans.put(key, handleBean);
			}
			queueMap.put(str, nodeBeans);
		}

		return queueMap;

	}

	/**
	 * Like resetHttpsqsInfo but sends status_json only to each queue's master URL, so the result
	 * is queue name to one bean.
	 */
	private Map<String, HttpsqsHandleBean> masterHttpsqsInfo(String queueName,
			boolean isJson, String message) {
		Set<String> set = null;
		Map<String, HttpsqsHandleBean> temp = new HashMap<String, HttpsqsHandleBean>();
		if (isAll(queueName)) {
			set = new HashSet<String>(Arrays.asList(masterServiceMap.keySet().toArray(EMPTY_NAMES)));
		} else {
			initServiceMap(queueName);
			set = new HashSet<String>();
			set.add(queueName);
		}
		String url = null;
		String info = null;
		HttpsqsHandleBean handleBean = null;
		for (String str : set) {
			url = masterServiceMap.get(str) + "&opt=" + "status_json";
			handleBean = new HttpsqsHandleBean();
			try {
				info = sendMessage(url, null);
				if (StringUtils.isNotBlank(info)) {
					handleBean.setStatus("OK");
					if (isJson) {
						handleBean.setStatusBean(gson.fromJson(info,
								HttpsqsStatusBean.class));
					}
					handleBean.setMessage(message + " success!");

				} else {
					handleBean.setStatus("ERROR");
					handleBean.setMessage(message + " error!");
					logger.error("QueueName is [" + str
							+ "] master node url is [" + url
							+ "] return error! ");
				}

			} catch (Exception e) {
				handleBean.setStatus("ERROR");
				handleBean.setMessage("no service");
				logger.error("QueueName is [" + str + "] master node url is ["
						+ url + "] error! no service", e);
			}
			temp.put(str, handleBean);
		}

		return temp;
	}

	/**
	 * Timeouts are given in seconds and passed to the connection in milliseconds. A body is
	 * written only for a non-blank message. Response lines are joined without separators, so a
	 * multi-line reply becomes one string. Connect and read errors propagate as IOException; close
	 * errors on the input side are printed and swallowed.
	 */
	private String sendMessage(String url, String message) throws IOException {
		StringBuffer sb = new StringBuffer();
		URL u = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		OutputStream os = null;
		OutputStreamWriter osw = null;

		HttpURLConnection con = null;
		try {
			u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(ctimeout * 1000);
			con.setReadTimeout(rtimeout * 1000);
			if (StringUtils.isNotBlank(message)) {
				logger.info("put httpsqs : " + message);
				con.setDoOutput(true);
				os = con.getOutputStream();
				osw = new OutputStreamWriter(os, charset);
				osw.write(message);
				osw.flush();
			}

			is = con.getInputStream();
			isr = new InputStreamReader(is, charset);
			reader = new BufferedReader(isr);

			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			if (osw != null) {
				osw.close();
			}
			if (os != null) {
				os.close();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return sb.toString();
	}

	/**
	 * Failover cursor for one putMsg or getMsg call. index walks the key order of the queue's node
	 * map and skips the entry equal to the failing URL. Example with nodes [a,b,c]: a fails →
	 * returns b, index 2; b fails → returns c, index 3; c fails → throws with the recorded
	 * reasons.
	 */
	class Service {
		private int index = 0;
		private String queueName;

		/**
		 * Failing URL to reason, reported in the exception once the nodes are exhausted.
		 */
		private Map<String, String> map = new HashMap<String, String>();

		void put(String url, String message) {
			map.put(url, message);
		}

		Service(String queueName) {
			this.queueName = queueName;
		}

		String set(String urlStr) throws HttpsqsException {
			Map<String, String> nodeMap = serviceMap.get(queueName);
			String[] strs = nodeMap.keySet().toArray(new String[0]);
			if (index >= strs.length) {
				throw new HttpsqsException(map.toString(),
						HttpsqsException.ERROR.IO_EXCEPTION);
			}
			String key = strs[index];
			if (StringUtils.equals(nodeMap.get(key), urlStr)) {
				index++;
				if (index >= strs.length) {
					throw new HttpsqsException(map.toString(),
							HttpsqsException.ERROR.IO_EXCEPTION);
				}
				key = strs[index];
			}
			index++;
			return nodeMap.get(key);
		}
	}

	private boolean isAll(String queueName) {
		return StringUtils.equals(ALL, queueName);
	}

	/**
	 * Static registry filled by check, shared by all clients so one stopHeartBeat call reaches
	 * them all.
	 */
	private static volatile Set<HttpsqsBaseClient> clients = ConcurrentHashMap.newKeySet();

	private void stop2Service(HttpsqsBaseClient httpsqsClient) {
		clients.add(httpsqsClient);
	}

	/**
	 * Clears the run flag of every registered client; clients stay in the set, and each thread
	 * exits after its current sleep and round.
	 */
	public static void stopHeartBeat() {
		if (!clients.isEmpty()) {

			for (HttpsqsBaseClient client : clients) {
				client.run = false;
				logger.info(" Stop service " + client.getClass());
			}

		} else {
			logger.warn(" No HttpsqsClient heartBeat is run! ");
		}
	}

	public void setRolltime(int rolltime) {
		this.rolltime = rolltime;
	}

	public void setCtimeout(int ctimeout) {
		this.ctimeout = ctimeout;
	}

	public void setRtimeout(int rtimeout) {
		this.rtimeout = rtimeout;
	}

	public void setHttpsqsMap(Map<String, String> httpsqsMap) {
		this.httpsqsMap = httpsqsMap;
	}

	public void setDefualQueueName(String defualQueueName) {
		this.defualQueueName = defualQueueName;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public void setService(String service) {
		this.service = service;
	}

	@Override
	public String toString() {
		return "HttpsqsBaseClient [master=" + master + ", service=" + service
				+ ", rolltime=" + rolltime + ", ctimeout=" + ctimeout
				+ ", rtimeout=" + rtimeout + ", httpsqsMap=" + httpsqsMap
				+ ", defualQueueName=" + defualQueueName + ", charset="
				+ charset + "]";
	}

	private final static String[] EMPTY_NAMES = new String[0];

	/**
	 * Returns every queue with a read selection, including the null key when no default queue name
	 * was set.
	 */
	String[] getAllQueue() {
		return getServiceMap.keySet().toArray(EMPTY_NAMES);
	}
}
