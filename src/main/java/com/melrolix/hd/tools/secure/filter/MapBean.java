package com.melrolix.hd.tools.secure.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MapBean {
	/**
	 * One map per MapBean, so each filter sweeps and clears only its own counters.
	 */
	private Map<String, UrlBean> countMap;
	private long maxNum;
	private long interval;
	
	MapBean(long maxNum, long interval) {
		this.maxNum = maxNum;
		this.interval = interval;
		if (countMap == null) {
			countMap = new HashMap<String, UrlBean>();
		}
	}
	
	Map<String, UrlBean> getCountMap() {
		return countMap;
	}
	
	UrlBean getUrlBean(String key) {
		UrlBean urlBean = countMap.get(key); 
		if (urlBean == null) {
			urlBean = new UrlBean(maxNum);
			countMap.put(key, urlBean);
		}
		return urlBean;
	}
	
	/**
	 * Collects expired keys first and removes them afterwards, so the map is not changed while its
	 * key set is being iterated.
	 */
	void relaseValue() {
		UrlBean bean = null;
		Set<String> set = countMap.keySet();
		List<String> list = new ArrayList<String>();
		for (String str : set) {
			bean = countMap.get(str);
			if (bean.isOverTime(interval)) {
				list.add(str);
			}
		}
		
		// 移除超时标识位
		for (String str : list) {
			countMap.remove(str);
		}
	}
	void clear() {
		// Leaves the map null; the filter is done with it.
		countMap.clear();
		countMap = null;
	}
}
