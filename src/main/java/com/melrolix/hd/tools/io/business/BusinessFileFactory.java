/*
 * Holds one shared factory, built in a static initializer, that maps each class to a single
 * BusinessFile. init reads the config file, data path and backup path from the business-file
 * configuration and loads the Excel bean configuration. Any failure there is rethrown as
 * RuntimeException, failing class initialization. newILogFile creates files lazily on first
 * request, and setList lets a container register preconfigured ones.
 */
package com.melrolix.hd.tools.io.business;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.io.business.imp.BusinessFile;
import com.melrolix.hd.tools.io.excel.read.BeanConfig;
import com.melrolix.hd.tools.io.excel.read.ReadExecl;
import com.melrolix.hd.tools.uitl.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessFileFactory {
	private ReadExecl read;
	private static Logger logger = LoggerFactory.getLogger(BusinessFileFactory.class);
	private Map<Class,BusinessFile> logFileMap;

	private static final String CONFIG = "business-file";

	private static BusinessFileFactory factory = new BusinessFileFactory();

	static{
		// Runs once when the class loads; every static call afterwards relies on the fields it
		// sets.
		factory.init();
	}
	private String execlFile;
	private String path;
	private String backPath;

	private List<BusinessFile> list;

	private void init(){
		try {
			execlFile = StringUtil.changeFromSystem(GlobalConfig.getProperty(CONFIG, "business_config_file"));
			path = StringUtil.changeFromSystem(GlobalConfig.getProperty(CONFIG, "business_file_path"));
			backPath = StringUtil.changeFromSystem(GlobalConfig.getProperty(CONFIG, "business_file_backpath"));
			read = new ReadExecl(execlFile);
			logFileMap = new HashMap<Class,BusinessFile>();
		} catch (Exception e) {
			logger.error("Init LogFileFactory error!",e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looks up the BeanConfig by the class's simple name, so two classes with the same simple name
	 * get the same configuration.
	 */
	private synchronized IBusinessFile getILogFile(Class clazz) throws Exception{
		BusinessFile logFile = logFileMap.get(clazz);
		if(logFile == null){
			logFile = new BusinessFile();
			logFile.init(clazz,path, (BeanConfig) read.getConfigMap().get(clazz.getSimpleName()), backPath);
			logFileMap.put(clazz, logFile);
		}
		return logFile;
	}

	public static IBusinessFile newILogFile(Class clazz) throws Exception{
		return factory.getILogFile(clazz);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public static Map<Class, BusinessFile> getLogFileMap() {
		return factory.logFileMap;
	}

	/**
	 * Each entry's zlass must be a fully qualified name for Class.forName. It replaces any file
	 * already registered for that class. Any instance, e.g. one a container builds, registers in
	 * the shared factory.
	 */
	public void setList(List<BusinessFile> list) throws Exception {
		this.list = list;
		Class zlass = null;
		for(BusinessFile businessFile:this.list){
			zlass = Class.forName(businessFile.getZlass());
			// Uses the shared factory's path and reader because only that instance ran init; this
			// instance's own fields stay null.
			businessFile.init(zlass, factory.path, (BeanConfig) factory.read.getConfigMap().get(zlass.getSimpleName()), factory.backPath);
			factory.logFileMap.put(zlass, businessFile);
		}
	}
}
