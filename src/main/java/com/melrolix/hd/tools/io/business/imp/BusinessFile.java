/*
 * Writes objects of one class as separator-delimited text lines to an append-mode file, and later
 * bulk-loads rotated copies of that file into a database table. init must run first: it resolves
 * the file and backup directory, builds the INSERT statement from the BeanConfig and opens the
 * writer. reload rotates the file by renaming it with a date suffix; while it runs, flag is false
 * and saveObject queues objects in memory. Afterwards ReWiter replays that queue into the new
 * file. InsertDB claims the rotated files, inserts their rows through the data source and moves
 * them to the backup directory.
 */
package com.melrolix.hd.tools.io.business.imp;

import com.melrolix.hd.tools.io.business.BusinessException;
import com.melrolix.hd.tools.io.business.IBusinessFile;
import com.melrolix.hd.tools.io.excel.read.AttributeConfig;
import com.melrolix.hd.tools.io.excel.read.BeanConfig;
import com.melrolix.hd.tools.uitl.DateBaseUtil;
import com.melrolix.hd.tools.uitl.NativeDBUtil;
import com.melrolix.hd.tools.uitl.ObjectUtil;
import com.melrolix.hd.tools.uitl.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessFile<T> implements IBusinessFile<T> {
	private static Logger logger = LoggerFactory.getLogger(BusinessFile.class);
	private Class<T> clazz;

	private volatile BufferedWriter fileWriter;
	private BeanConfig beanConfig;

	private File backDir;

	private File file;

	/**
	 * False only during reload; saveObject then queues to linkQueue instead of writing.
	 */
	private volatile boolean flag = true;

	private DataSource dataSource;

	private String sql;

	private String zlass;

	/**
	 * Fixed CRLF terminator regardless of platform.
	 */
	private String lineSeparator ="\r\n";

	private LinkedBlockingQueue<T> linkQueue = new LinkedBlockingQueue<T>();

	public void init(Class<T> clazz,String path,BeanConfig beanConfig, String backPath) throws BusinessException {
		try {
			this.clazz = clazz;
			this.beanConfig = beanConfig;
			file = new File(path + File.separator + beanConfig.getFileName());
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			String parentPath = file.getParent();
			// Mirrors the file's subdirectory under backPath: with path /data, backPath /bak and
			// file name x/a.log, backDir is /bak/x.
			backDir = new File(StringUtils.replace(parentPath, path, backPath));
			if (!backDir.exists()) {
				backDir.mkdirs();
			}
			this.buildInsertSQL();
			openFileWriter();
			logger.info("Init BusinessFile :"+clazz+" sucess!");
		} catch (Exception e) {
			logger.info("Init BusinessFile :"+clazz+" error!");
			throw new BusinessException(e);
		}
	}

	private void openFileWriter() throws IOException{
		// Append mode keeps existing lines when the writer is reopened after a write error or
		// rotation.
		fileWriter = new BufferedWriter(new FileWriter(file,true));
	}

	public T str2Object(String str) throws BusinessException {
		try{
			List<AttributeConfig> list = beanConfig.getAttrConfList();
			String[] fields = StringUtil.reductionSplit(str, beanConfig.getSepStr());
			// Needs a no-arg constructor. Field i of the line feeds the i-th configured attribute,
			// so a line with fewer fields than attributes fails with BusinessException.
			T t = clazz.newInstance();
			String data=null;
			AttributeConfig attr = null;
			for(int i=0;i<list.size();i++){
				attr = list.get(i);
				data = fields[i];
				ObjectUtil.setValueByField(t, attr.getAttName(), attr.format(data));
			}
			return t;
		}catch(Exception e){
			throw new BusinessException(e);
		}
	}

	private Object[] str2ObjectArray(String str) throws BusinessException{
		try{
			List<AttributeConfig> list = beanConfig.getAttrConfList();
			String[] fields = StringUtil.reductionSplit(str, beanConfig.getSepStr());
			// Sized by the split fields; entries beyond the configured attributes stay null.
			Object[] os = new Object[fields.length];
			String data=null;
			AttributeConfig attr = null;
			for(int i=0;i<list.size();i++){
				attr = list.get(i);
				data = fields[i];
				os[i] = attr.format(data);
			}
			return os;
		}catch(Exception e){
			logger.error("str2ObjectArray str to Object error , string is ["+str+"], bean is " + beanConfig.getBeanName(), e);
			// Returns null instead of throwing so doFile can skip a bad line and keep loading.
			return null;
		}
	}

	public String object2Str(T t) throws BusinessException {
		try{
			StringBuilder sb = new StringBuilder();
			List<AttributeConfig> list = beanConfig.getAttrConfList();
			AttributeConfig attr = null;
			Object value = null;
			for(int i=0;i<list.size();i++){
				attr = list.get(i);
				value = ObjectUtil.getValueByField(t, attr.getAttName());
				// Every value, the last included, is followed by the separator: plain values a and
				// b with separator | give a|b|.
				sb.append(StringUtil.changeSplit(attr.parse(value), beanConfig.getSepStr())).append(beanConfig.getSepStr());
			}
			return sb.toString();
		}catch(Exception e){
			throw new BusinessException(e);
		}
	}
	public void saveObject(List<T> list) throws BusinessException {
		try{
			if(flag){
				String str = null;
				for(T t:list){
					str = object2Str(t);
					// On an IOException the writer is reopened and the line written once more; a
					// second failure aborts the rest of the list as a BusinessException.
					try{
						fileWriter.write(str + lineSeparator);
					}catch(IOException e){
						//如果写文件出错，尝试从新打开;
		        		this.openFileWriter();
		        		fileWriter.write(str + lineSeparator);
		        		fileWriter.newLine();
					}
					// Flushed per line so each record reaches the file before the next is
					// converted.
					fileWriter.flush();
				}
			}else{
				linkQueue.addAll(list);
			}
	    }catch(Exception e){
			throw new BusinessException(e);
		}
	}

	public void saveObject(T t) throws BusinessException {
		try{
			if(flag){
				String str = object2Str(t);
				try{
					fileWriter.write(str + lineSeparator);
				}catch(IOException e){
					//如果写文件出错，尝试从新打开;
		        		this.openFileWriter();
		        		fileWriter.write(str + lineSeparator);
		        		fileWriter.newLine();
				}
				fileWriter.flush();
			}else{
				linkQueue.add(t);
			}
	    }catch(Exception e){
			throw new BusinessException(e);
		}
	}

	public void reload() throws BusinessException {
		try{
      // Set first so saves arriving during the rotation are queued, not written to the closing
      // writer.
      flag = false;
			if(fileWriter!=null){
				fileWriter.flush();
				fileWriter.close();
			}
			this.rename();
			openFileWriter();
			logger.info("Reload BusinessFile :"+clazz+" sucess!");
		}catch(Exception e){
			logger.error("Reload BusinessFile :"+clazz+" error!", e);
			throw new BusinessException(e);
		}finally{
			flag = true;
			new ReWiter().start();
			new InsertDB().start();
		}
	}

	class InsertDB extends Thread{
		public void run() {
			if(dataSource!=null){
				File[] files = listFiles();
				if(files == null){
					return;
				}
				for(int i=0; i<files.length; i++){
					doFile(files[i]);
				}
			}else{
				logger.warn("Business file: Insert into DB is not properties datasource!! Please check!! ");
			}
		}
		private synchronized File[] listFiles(){
			File parent = file.getParentFile();
			File[] files = parent.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Matches rotated copies, which rename names as file name, underscore and
					// date, and skips ones already claimed.
					if(name.startsWith(file.getName() + "_") && !name.endsWith("_temp")){
						return true;
					}
					return false;
				}
			});
			if(files!= null && files.length!=0){
				File[] tempFiles = new File[files.length];
				File rotated =null;
				File tempFile=null;
				// 重命名为 _temp，避免被再次选中
				for(int i=0; i<files.length; i++){
					rotated = files[i];
					tempFile = new File(rotated.getParent(), rotated.getName()+"_temp");
					rotated.renameTo(tempFile);
					tempFiles[i] = tempFile;
				}
				return tempFiles;
			}
			return null;
		}
	}
	private void doFile(File file){
		if(file.isFile()){
			BufferedReader read = null;
			try{
				read = new BufferedReader(new FileReader(file));
				String str = null;
				List<Object[]> list = new ArrayList<Object[]>();
				Object[] objects = null;
				while(read.ready()){
					str = read.readLine();
					if(!StringUtils.isEmpty(str)){
						objects = str2ObjectArray(str);
		        if(objects!=null){
		          list.add(objects);
		        }
					}
					// Inserts once 1001 rows are buffered: 2500 valid lines go in as 1001, 1001
					// and a final 498.
					if(list.size()>1000){
						NativeDBUtil.nativeInsert(dataSource,sql,list, beanConfig.getAttrConfList());
						list.clear();
					}
				}
				if(list.size()>0){
					NativeDBUtil.nativeInsert(dataSource,sql,list, beanConfig.getAttrConfList());
					list.clear();
				}
				// Moved to backDir only after every insert succeeds; on an exception the _temp
				// file stays in place.
				file.renameTo(new File(backDir, file.getName()));
			}catch(Exception e){
				logger.info(" Read file into table error, File is " + file.getPath(),e);
			}finally{
				if(read !=null){
					try {
						read.close();
					} catch (IOException e) {
						logger.info(" Read file into table error, close read error." + file.getPath(),e);
					}
				}
			}
		}
	}

	class ReWiter extends Thread{
		public void run() {
			// Runs after reload has restored flag, so each polled object is written to the new
			// file.
			while(!linkQueue.isEmpty()){
				try {
					saveObject(linkQueue.poll());
				} catch (Exception e) {
					logger.error("ReWiter error",e);
				}
			}
		}
	}

	/**
	 * For table T with columns a and b this gives "insert into T ( a, b ) values ( ?, ? ) ", with
	 * one placeholder per configured attribute in the order doFile fills each row.
	 */
	private void buildInsertSQL(){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ");
		sb.append(beanConfig.getTableName());
		sb.append(" ( ");
		List<AttributeConfig> list = beanConfig.getAttrConfList();
		AttributeConfig conf =null;
		for(int i=0;i<list.size();i++){
			conf = list.get(i);
			if (i < list.size() - 1) {
				sb.append(conf.getColumnName() + ", ");
			} else {
				sb.append(conf.getColumnName());
			}
		}
		sb.append(" ) values ( ");
		for(int i=0;i<list.size();i++){
			if (i < list.size() - 1) {
				sb.append("?, ");
			} else {
				sb.append("?");
			}
		}
		sb.append(" ) ");
		sql = sb.toString();
	}

	  private void rename()
	  {
	    try
	    {
	      // The underscore before the date is what InsertDB's filter looks for.
	      file.renameTo(new File(file.getParent() + File.separator + file.getName() + "_" + DateBaseUtil.format(new Date(), DateBaseUtil.DateType.DATE_FORMAT_03)));
	    }
	    catch (ParseException e) {
	       logger.error("rename error",e);
	    }
	  }

	/**
	 * Without a data source, InsertDB only logs a warning and rotated files stay unloaded.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setZlass(String zlass) {
		this.zlass = zlass;
	}
	public String getZlass() {
		return zlass;
	}
}
