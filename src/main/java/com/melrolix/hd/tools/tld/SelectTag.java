/*
 * JSP tag that writes an HTML select element when the tag ends. doEndTag builds the opening tag
 * from the set attributes and may add a leading empty-value option. It then adds one option per
 * item from objectValue, which may be an enum class name, a List, an array or a single object.
 * addOption builds each option from getKeyValue for the value and the properties listed in text
 * for the label, and isNoValue drops unwanted keys. Option values and labels are escaped, but
 * attributes on the select tag itself are written as given.
 */
package com.melrolix.hd.tools.tld;

import com.melrolix.hd.tools.uitl.ObjectUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SelectTag extends TagSupport {
	private static final long serialVersionUID = 8939831311036586135L;
	private String styleClass;
	private String id;
	private String key;
	private String text;
	private Object objectValue;
	/**
	 * Compared with each option's key to mark it selected; a non-blank value also leaves the
	 * leading empty option unselected.
	 */
	private Object defualValue;
	private String size;
	private String setOnChange;
	/**
	 * Blank means a leading empty-value option is written; any non-blank value suppresses it.
	 */
	private String all;
	private String otherAttribute;
	private String showAll;
	/**
	 * Separator placed between the label parts; null means they are joined directly.
	 */
	private String breakUp;
	/**
	 * Comma-separated keys, matched ignoring case, whose options are left out.
	 */
	private String noValue;

	public int doEndTag() throws JspException { // 标签结束时调用此方法

		JspWriter out = this.pageContext.getOut();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("<select");
			if (StringUtils.isNotBlank(styleClass)) {
				sb.append(" class='" + styleClass + "'");
			}
			if (StringUtils.isNotBlank(id)) {
				sb.append(" name='" + id + "' id='" + id + "' ");
			}
			if (StringUtils.isNotBlank(size)) {
				sb.append(" size='" + size + "'");
			}
			if (StringUtils.isNotBlank(setOnChange)) {
				sb.append(" onchange='" + setOnChange + "'");
			}
			if (StringUtils.isNotBlank(otherAttribute)) {
				sb.append(" " + otherAttribute);
			}
			sb.append(">");

			// The field itself is overwritten, so the default label stays in showAll afterward.
			if (StringUtils.isBlank(this.showAll)) {
				this.showAll = "全部";
			}

			if (StringUtils.isBlank(all)) {
				// Example: a default of "3" leaves this option unselected so that the option with
				// key 3 is selected instead; with no default this option is selected.
				if(defualValue != null && StringUtils.isNotBlank(defualValue.toString())){
					sb.append("<option value=''>" + this.showAll + "</option>");
				}else{
					sb.append("<option selected='selected' value=''>" + this.showAll + "</option>");
				}
				
			}

			if (objectValue != null) {
				if (objectValue instanceof String) {// 枚举类
					// The string is loaded as a fully-qualified class name, and its enum constants
					// become the items.
					Class enumClass = Class.forName((String) objectValue);
					Object[] constants = enumClass.getEnumConstants();
					for (Object o : constants) {
						addOption(o, sb);
					}
				} else if (objectValue instanceof List) {// 列表
					List list = (List) objectValue;
					for (Object o : list) {
						addOption(o, sb);

					}
				} else if (objectValue instanceof Object[]) {// 数组
					Object[] objects = (Object[]) objectValue;
					for (Object o : objects) {
						addOption(o, sb);
					}
				} else {// 其它对象
					// Any other single object becomes exactly one option.
					addOption(objectValue, sb);
				}

			}

			sb.append("</select>");
			out.write(sb.toString());

			out.flush();
		} catch (Exception e) {
			throw new JspException(e);
		}
		return 0;
	}

	/**
	 * Precondition: text must list at least one property name. Example: with text "code,name",
	 * breakUp "-", code "01" and name "North", the label becomes "01-North". A null property
	 * contributes an empty part but keeps its separator.
	 */
	private void addOption(Object o, StringBuffer sb) throws Exception {
		String okey = getKeyValue(o);
		String[] strs = StringUtils.split(text, ',');
		StringBuffer label = new StringBuffer();
		Object ob = null;
		for (int i = 0; i < strs.length - 1; i++) {
			ob = ObjectUtil.getValueFromObject(o, strs[i]);

			label.append(ob == null ? "" : ob.toString());
			label.append(breakUp == null ? "" : breakUp);
		}
		ob = ObjectUtil.getValueFromObject(o, strs[strs.length - 1]);
		label.append(ob == null ? "" : ob.toString());

		// okey is always a String here, so a default of another type is matched only as
		// ObjectUtil.equal allows.
		boolean selected = ObjectUtil.equal(okey, defualValue);
		if (!isNoValue(okey)) {
			sb.append("<option value='" + escapeHtml(okey) + "' " + (selected ? "selected='selected'" : "") + " >"
					+ escapeHtml(label.toString()) + "</option>");
		}
	}

	private static String escapeHtml(String value) {
		if (value == null) {
			return "";
		}
		// Apostrophes are replaced as well because values are placed inside single-quoted
		// attributes; null becomes an empty string.
		return StringEscapeUtils.escapeHtml(value).replace("'", "&#39;");
	}

	/**
	 * key is a comma-separated fallback list and must be set. Example: with key "code,id", a blank
	 * code and an id of 7, the result is "7". If every property is null or blank, the result is
	 * "".
	 */
	private String getKeyValue(Object o) throws Exception {
		String[] keys = StringUtils.split(key, ',');
		for (String keyName : keys) {
			Object okey = ObjectUtil.getValueFromObject(o, keyName);
			if (okey != null && StringUtils.isNotBlank(okey.toString())) {
				return okey.toString();
			}
		}
		return "";
	}

	/**
	 * Example: with noValue "0,none", a key of "NONE" returns true and its option is skipped. A
	 * blank noValue never skips anything, and a null key is compared as "".
	 */
	private boolean isNoValue(Object okey) {
		if (StringUtils.isBlank(noValue)) {
			return false;
		}
		String key = "";
		if (okey == null) {
			key = "";
		} else {
			key = okey.toString();
		}
		String[] strs = StringUtils.split(noValue, ',');
		for (String candidate : strs) {
			if (StringUtils.equalsIgnoreCase(candidate, key)) {
				return true;
			}
		}
		return false;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getObjectValue() {
		return objectValue;
	}

	public void setObjectValue(Object objectValue) {
		this.objectValue = objectValue;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAll() {
		return all;
	}

	public void setAll(String all) {
		this.all = all;
	}

	public Object getDefualValue() {
		return defualValue;
	}

	public void setDefualValue(Object defualValue) {
		this.defualValue = defualValue;
	}

	public String getOtherAttribute() {
		return otherAttribute;
	}

	public void setOtherAttribute(String otherAttribute) {
		this.otherAttribute = otherAttribute;
	}

	public String getShowAll() {
		return showAll;
	}

	public void setShowAll(String showAll) {
		this.showAll = showAll;
	}

	public String getBreakUp() {
		return breakUp;
	}

	public void setBreakUp(String breakUp) {
		this.breakUp = breakUp;
	}

	public String getNoValue() {
		return noValue;
	}

	public void setNoValue(String noValue) {
		this.noValue = noValue;
	}

	public String getSetOnChange() {
		return setOnChange;
	}

	public void setSetOnChange(String setOnChange) {
		this.setOnChange = setOnChange;
	}

}
