/*
 * JSP tag that writes one escaped property, named by value, read from object. For a single object
 * the property is read directly. For an array, the tag takes the first element whose key equals
 * defualValue. For a List, it collects the property of every element whose key matches any
 * comma-separated entry of defualValue and joins the results with commas. A null result writes
 * nothing.
 */
package com.melrolix.hd.tools.tld;

import com.melrolix.hd.tools.uitl.ObjectUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ValueTag extends TagSupport {
	private static final long serialVersionUID = 8939831311036586135L;
	private Object object;
	private String value;
	private String key;
	private String defualValue;

	public String getDefualValue() {
		return defualValue;
	}

	public void setDefualValue(String defualValue) {
		this.defualValue = defualValue;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int doEndTag() throws JspException { // 标签结束时调用此方法

		JspWriter out = this.pageContext.getOut();
		try {
			Object oValue = null;
			if (object != null) {
				if (object instanceof List) {
					List list = (List) object;
					oValue = joinMatchingValues(list);
				} else if (object instanceof Object[]) {
					Object[] objects = (Object[]) object;
					for (Object o : objects) {
						if (this.keyMatches(o)) {
							oValue = ObjectUtil.getValueFromObject(o, value);
							break;
						}
					}
				} else {
					oValue = ObjectUtil.getValueFromObject(object, value);
				}
			}
			// Escaped output lets the value sit safely in element text or in single-quoted
			// attributes.
			out.write(oValue == null ? "" : escapeHtml(oValue.toString()));

			out.flush();
		} catch (Exception e) {
			throw new JspException(e);
		}
		return 0;
	}

	/**
	 * A null defualValue yields null and therefore empty output. Example: with defualValue "1,3"
	 * and items whose keys are 1, 2 and 3 and names A, B and C, the result is "A,C". Results
	 * follow list order, and a null property is appended as the text "null".
	 */
	private Object joinMatchingValues(List list) throws Exception {
		if (defualValue == null) {
			return null;
		}

		String[] defualValues = defualValue.split(",");

		StringBuffer sb = new StringBuffer();

		Object matchValue;

		for (Object o : list) {
			Object okey = getKeyValue(o);
			for (String singleValue : defualValues) {
				if (ObjectUtil.equal(okey, singleValue)) {
					matchValue = ObjectUtil.getValueFromObject(o, this.value);
					sb.append(matchValue + ",");
				}
			}
		}
		// Removes only the trailing comma left by the last append.
		if (sb != null && sb.length() > 0) {
			sb.delete(sb.lastIndexOf(","), sb.lastIndexOf(",") + 1);
		}
		return sb.toString();
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		// Apostrophes are replaced too, matching SelectTag's escaping.
		return StringEscapeUtils.escapeHtml(text).replace("'", "&#39;");
	}

	private boolean keyMatches(Object o) throws Exception {

		Object okey = getKeyValue(o);

		return ObjectUtil.equal(okey, defualValue);
	}

	/**
	 * Returns the first non-blank key as the original object, not as a String, so matching against
	 * the String defualValue depends on ObjectUtil.equal. Returns null when no key is found.
	 */
	private Object getKeyValue(Object o) throws Exception {
		String[] keys = StringUtils.split(key, ',');
		for (String keyName : keys) {
			Object okey = ObjectUtil.getValueFromObject(o, keyName);
			if (okey != null && StringUtils.isNotBlank(okey.toString())) {
				return okey;
			}
		}
		return null;
	}

}
