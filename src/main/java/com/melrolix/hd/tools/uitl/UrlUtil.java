package com.melrolix.hd.tools.uitl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Parses the URL once and keeps its query parameters as a map.
 */
public class UrlUtil {
	//原始URL
	private URL url;
	//URL中的QuERY部分
	private Map<String,String> queryMap;

	public UrlUtil(String url) throws MalformedURLException{
		// Throws MalformedURLException on bad syntax or an unknown protocol. With no query, the
		// map is empty rather than null.
		this.url = new URL(url);
		this.queryMap = parseQuery(this.url.getQuery());
	}
	
	private Map<String,String> parseQuery (String query){
		Map<String,String> retMap = new HashMap<String,String>();
		
		if(StringUtils.isNotBlank(query)){
			int start = 0;
			int end = 0;
			String key = null;
			String value = "";
			
			// For "a=1&b=2", the pair at each '&' is stored when that '&' is reached. The last
			// pair is stored when the final character is reached. A repeated key overwrites the
			// earlier one, and values are not URL-decoded. A parameter without '=' gets "".
			for(int i = 0; i < query.length();i++){
				char c = query.charAt(i);
				if(c == '&'){
					end = i;
					value = query.substring(start, end);
					retMap.put(key == null ? value : key, key == null ? "" : value);
					key = null;
					start = i + 1;
				}else if(c == '='){
					end = i;
					key = query.substring(start, end);
					start = i + 1;
				}
				if(i == query.length() - 1 && c != '&'){
					value = query.substring(start);
					retMap.put(key == null ? value : key, key == null ? "" : value);
				}
			}
			return retMap;
		}else{
			return retMap;
		}
	}
	
	private Map<String,String> parseQuerySplit (String strUrlParam) {
		Map<String,String> mapRequest = new HashMap<String,String>();
	    String[] arrSplit=null;
	    //每个键值为一组
	    arrSplit=strUrlParam.split("[&]");
	    for(String strSplit:arrSplit){
	    	String[] arrSplitEqual=null;
	    	// A parameter without '=' maps to "". For "a=b=c" only "b" is kept as the value.
	    	arrSplitEqual= strSplit.split("[=]");
	    	//解析出键值
	    	if(arrSplitEqual.length>1){
	    		//正确解析
	    		mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]); 
	    		} else {
	    			if(arrSplitEqual[0]!=""){
	    				//只有参数没有值，值置为空串
	    				mapRequest.put(arrSplitEqual[0],"");
	    			}    
	    		}
	}
	return mapRequest;
	} 

	public URL getUrl() {
		return url;
	}

	public Map<String, String> getQueryMap() {
		return queryMap;
	}
	
	
}
