package com.melrolix.hd.tools.uitl.sql;

/**
 * One optional condition of AnalysisSelectSQL: the text around its #field#, its IN or LIKE operator, and the parameter index and value it binds.
 */
public class AnalysisWhereSQLBean {

	private String field;
	private String fieldStr;
	private String lastStr;
	private String optStr;
	private int index;
	private Object value;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getFieldStr() {
		return fieldStr;
	}

	public void setFieldStr(String fieldStr) {
		this.fieldStr = fieldStr;
	}

	public String getLastStr() {
		return lastStr;
	}

	public void setLastStr(String lastStr) {
		this.lastStr = lastStr;
	}

	public String getOptStr() {
		return optStr;
	}

	public void setOptStr(String optStr) {
		this.optStr = optStr;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
