/*
 * Turns a template query into a parameterized statement in two passes that the constructor runs in
 * a fixed order. The first pass replaces each [...] block, brackets included, with the string
 * Operation evaluates from its contents against the parameter object. The second pass reads the
 * #field# inside each {...} condition from that object. It drops the condition when the value is
 * null or blank, and otherwise writes it with ? markers. getFactSQL returns the final SQL, and
 * getWhere returns the bound values keyed 1, 2, 3 in the order their markers are written.
 */
package com.melrolix.hd.tools.uitl.sql;

import com.melrolix.hd.tools.uitl.operate.Operation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 将类似 
 * sql="select name ,age ,#pwd# from xx [object.a{object.name=#object.name#} | 1=1] {object.b{object.pwd=#object.pwd#}}";
 * 转化为如下格式 
 * sql="select name,age from xx where object.name=? and object.pwd=?";
 * 将{@link sql} 中的 [ {例如 object.a {object.name=#object.name#} 中的SQL都是可选项}和 #变量# 替换成 ?<p>
 * 并且将对应的变量名所对应的值找出。<p>
 * 例如 <br>
 * 原始 SQL sql="select * from xx [object.b{(object.name=#object.name# and object.age=#object.age#) or object.pwd=#object.pwd#} | 1=1]";
 * 	   原始参数  object={"name"="zhangsan","age"=25,"pwd"="12345"};
 * 	   解析后的Where集合<br>
 *     		where={1,"object.name","=","zhangsan",null,2,"object.age","=","25",null,3,"object.pwd","=","12345","where"};
 * 
 * 
 *
 */
public class AnalysisSelectSQL {
	private String sql;
	private Object parMap;
	private String factSQL;
	/**
	 * Bound values keyed by the 1-based order of their ? in factSQL; an IN condition adds one
	 * entry per comma-separated value.
	 */
	private Map<Integer,AnalysisWhereSQLBean>where=new HashMap<Integer,AnalysisWhereSQLBean>();
	private static char LEFT='{';
	private static char RIGHT='}';
	private static char LEFT_BRACKET='[';
	private static char RIGHT_BRACKET=']';
	private static char BREAK='#';
	private static char MARK='?';
	
	public static final String LIKE="LIKE";
	public static final String IN="in";
	private static final char EMPTY=' ';
	private static Operation operation=Operation.newInstance();
	public AnalysisSelectSQL(String sql,Object parMap)throws Exception{
		this.sql=sql;
		if(parMap!=null){
			this.parMap=parMap;
		}else{
			this.parMap=new HashMap<Object,Object>();
		}
		// Order matters: analysisWhere scans this.sql only after the bracket pass has replaced
		// every [...] block.
		replaceParam();
		analysisWhere();
	}
	
	/*
	 * 分离查询SQL中表达式的值
	 */
	private void replaceParam()throws Exception
	{
		if(StringUtils.isBlank(this.sql)){
			return;
		}
		String sql=StringUtils.trim(this.sql);
		StringBuffer sb=new StringBuffer();
		int stat=0;
		int end=0;
		for(int i=0;i<sql.length();i++){
			if(sql.charAt(i)==LEFT_BRACKET){
				end=i;
			}
			// Copies the text from the previous block's end up to this block's '[', then evaluates
			// the bracket contents. For example, in "from t [x | 1=1] order by a" the string "x |
			// 1=1" goes to Operation and its result replaces "[x | 1=1]".
			if(sql.charAt(i)==RIGHT_BRACKET){
				sb.append(sql.substring(stat,end));
				String tempSql=sql.substring(end+1,i);
				// The result is cast to String, so a bracket expression yielding another type
				// throws ClassCastException here.
				String value=(String)operation.operation(tempSql,parMap);
				sb.append(value);
				stat=i+1;
			}
		}
		sb.append(sql.substring(stat));
		this.sql=sb.toString();
	}
	
	/*
	 * 分离查询SQL中的参数
	 */
	private  void analysisWhere()throws Exception
	{
		if(StringUtils.isBlank(this.sql)){
			return;
		}
		String sql=StringUtils.trim(this.sql);
		StringBuffer sb=new StringBuffer();
		int stat=0;
		int end=0;
		int index=1;
		AnalysisWhereSQLBean bean=null;
		for(int i=0;i<sql.length();i++){
			if(sql.charAt(i)==LEFT){
				end=i;
			}
			// The block from '{' through '}' is parsed, and stat moves past it either way, so a
			// skipped condition leaves none of its text behind.
			if(sql.charAt(i)==RIGHT){
				sb.append(sql.substring(stat,end));
				String tempSql=sql.substring(end,i+1);
				stat=i+1;
				bean=toAnalysisWhereSQLBean(tempSql);
				Object o=operation.operation(LEFT+bean.getField()+RIGHT,parMap);
				// An optional condition whose field value is null or blank is dropped, and index
				// does not advance.
				if(o==null||StringUtils.isBlank(o.toString())){
					continue ;
				}
				// Identity comparison works because analysisOpr stores the IN constant itself. For
				// value "a,b" and fieldStr "id in " the output is "id in (?,?)" plus lastStr, with
				// entries index and index+1 holding "a" and "b".
				if(bean.getOptStr()==IN){
					
					String optStrs=o.toString();
					String []optStrList=optStrs.split(",");
					sb.append(bean.getFieldStr()+"(");
					for(int j=0;j<optStrList.length;j++){
						bean=toAnalysisWhereSQLBean(tempSql);
						bean.setIndex(index);
						bean.setValue(optStrList[j]);
						where.put(index,bean);
						if(j!=optStrList.length-1){
							sb.append(MARK+",");
						}else{
							sb.append(MARK);
						}
						index++;
					}
					sb.append(")"+bean.getLastStr());
				}else{
					bean.setIndex(index);
					bean.setValue(operation.operation(LEFT+bean.getField()+RIGHT,parMap));
					where.put(index,bean);
					sb.append(bean.getFieldStr()+" "+MARK+" "+bean.getLastStr());
					index++;
				}
					
			}
		}
		if(stat<=sql.length()){
			sb.append(" "+sql.substring(stat));
		}
		factSQL=sb.toString();
	}
	
	/*
	 * 将{} 变成  AnalysisWhereSQLBean
	 */
	private AnalysisWhereSQLBean toAnalysisWhereSQLBean(String where)
	{
		if(StringUtils.isBlank(where)){
			return null;
		}
		where=StringUtils.trim(where);
		int stat=0;
		int end=0;
		int number=1;
		AnalysisWhereSQLBean bean=new AnalysisWhereSQLBean();
		for(int i=0;i<where.length();i++){
			if(where.charAt(i)==BREAK){
				if(number==1){
					stat=i;
					number++;
				}else if(number==2){
					end=i;
					bean.setField(where.substring(stat+1,end));
					// Example: for "{object.name=#object.name# and}" the first '#' is at 13,
					// giving fieldStr "object.name=" (the leading '{' skipped), field
					// "object.name" and lastStr " and ".
					bean.setFieldStr(where.substring(1,stat));
					bean.setLastStr(StringUtils.replaceChars(where.substring(end+1),RIGHT,EMPTY));
					analysisOpr(bean);
					return bean;
				}
			}
		}
		return bean;
		
	}
	
	/**
	 * Sets IN or LIKE when a space-separated token of fieldStr equals that word ignoring case,
	 * scanning from the last token back; otherwise optStr stays unset.
	 */
	private void analysisOpr(AnalysisWhereSQLBean bean)
	{
		String str=bean.getFieldStr();
		String strs[]=StringUtils.split(str,EMPTY);
		String s=null;
		if(strs==null||strs.length<0){
			return;
		}
		for(int i=strs.length-1;i>=0;i--){
			s=strs[i];
			if(StringUtils.equalsIgnoreCase(IN,s)){
				bean.setOptStr(IN);
				return ;
			}else if(StringUtils.equalsIgnoreCase(LIKE,s)){
				bean.setOptStr(LIKE);
				return;
			}
		}
	}

	public String getFactSQL() {
		return factSQL;
	}

	/**
	 * Returns the query after the bracket pass, not the string given to the constructor.
	 */
	public String getSql() {
		return sql;
	}

	public Object getParMap() {
		return parMap;
	}

	public Map<Integer, AnalysisWhereSQLBean> getWhere() {
		return where;
	}
	
}
