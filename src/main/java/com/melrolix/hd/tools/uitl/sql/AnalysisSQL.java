package com.melrolix.hd.tools.uitl.sql;

import com.melrolix.hd.tools.uitl.operate.Operation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 将类似 
 * sql="select * from xx where object.name=#object.name# and object.pwd=#object.pwd#";
 * 转化为如下格式 
 * sql="select * from xx where object.name=? and object.pwd=?";
 * 将{@link sql} 中的 #变量# 替换成 ?<p>
 * 并且将对应的变量名所对应的值找出。<p>
 * 例如 <br>
 * 1.原始 SQL sql="select * from xx where object.name=#object.name# and object.pwd=#object.pwd#";
 *     	原始参数 object={"name":"zhangsan","age",25,"pwd",12345}
 * 2.转化后的SQL sql1="select * from xx where object.name=? and object.pwd=?";
 *    		转化后的参数值	sqlParams={"zhangsan",12345};
 * </p>
 * 
 *
 */
public class AnalysisSQL {
	/**
	 * 原始待替换SQL
	 */
	private String sql;
	/**
	 * 和原始 {@link sql} 一起使用的源参数
	 */
	private Object object;
	/**
	 * 转化后的真实SQL 
	 */
	private String factSQL;
	
	private static char BREAK='#';
	
	private static char MARK='?';
	
	/**
	 * 根据 {@link factSQL} 中的顺序排列好的参数集合
	 */
	private Object[] sqlParams;
	
	/**
	 * 表达式的右边
	 */
	private static final char RIGHT='}';
	/**
	 * 表达式的左边
	 */
	private static final char LEFT='{';
	private static Operation operation=Operation.newInstance();
	
	/**
	 * 
	 * @param sql 原始待替换SQL
	 * @param object 和原始{@link sql}一起使用的源参数,该参数必须是个JavaBean
	 * @throws Exception
	 */
	public AnalysisSQL(String sql,Object object)throws Exception
	{
		this.sql=sql;
		if(object!=null){
			this.object=object;
		}else{
			// A null source is replaced by a plain Object, so evaluation never receives null.
			this.object=new Object();
		}
		// Parsing happens once, here. The getters only return the stored results.
		replaceParam();
	}
	
	/*
	 * 分离非查询sql的参数
	 */
	private void replaceParam()throws Exception
	{
		// Blank SQL leaves factSQL and sqlParams null.
		if(StringUtils.isBlank(this.sql)){
			return;
		}
		String sql=StringUtils.trim(this.sql);
		StringBuffer sb=new StringBuffer();
		int stat=0;
		int end=0;
		// number alternates between 1 (waiting for an opening '#') and 2 (waiting for the closing
		// '#').
		int number=1;
		List<Object> parList=new ArrayList<Object>();
		String valueStr="";
		for(int i=0;i<sql.length();i++){
			if(sql.charAt(i)==BREAK){
				if(number==1){
					stat=i;
					number++;
					// Copies the text after the previous closing '#' up to this opening '#'.
					// end==0 means no pair has closed yet, so copying starts at 0.
					sb.append(sql.substring(end==0?0:end+1,stat));
				}else if(number==2){
					end=i;
					// For example, "#object.name#" is evaluated as "{object.name}" against object.
					// Values are collected in placeholder order.
					valueStr=LEFT+sql.substring(stat+1,end)+RIGHT;
					parList.add(operation.operation(valueStr,object));
					sb.append(MARK);
					number=1;
				}
			}
		}
		if(end<=sql.length()){
			// The tail after the last closing '#' is appended after a space. For example, "a=#x#"
			// becomes "a=? ".
			sb.append(" "+sql.substring(end==0?0:end+1));
		}
		sqlParams=parList.toArray();
		factSQL=sb.toString();
	}

	/**
	 * @return 返回 处理后SQL
	 */
	public String getFactSQL() {
		return factSQL;
	}

	/**
	 * 
	 * @return 返回根据 {@link factSQL} 中的顺序排列好的参数集合
	 */
	public Object[] getSqlParams() {
		return sqlParams;
	}

}
