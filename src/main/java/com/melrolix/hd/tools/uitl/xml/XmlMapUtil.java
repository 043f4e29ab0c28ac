/*
 * Converts between dom4j documents and nested maps. Element2Map walks elements recursively into
 * LinkedHashMaps in document order, mapping leaf children to text, branching children to nested
 * maps and repeated names to a List. Document2Map wraps that result under the root name.
 * map2Document requires exactly one entry, makes its key the root and passes its value to
 * map2Element, which writes children in sorted key order. Instances come only from the shared
 * newInstance.
 */
package com.melrolix.hd.tools.uitl.xml;

import com.melrolix.hd.tools.uitl.ObjectUtil;
import com.melrolix.hd.tools.uitl.UtilException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * <p>
 * 与Map有关的XML转化
 * </p>
 * 
 *
 */
public class XmlMapUtil {

	private static XmlMapUtil xmlMap;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static XmlMapUtil newInstance() {
		if (xmlMap == null) {
			xmlMap = new XmlMapUtil();
		}
		return xmlMap;
	}

	private XmlMapUtil() {

	}

	/**
	 * 将Document 转成Map
	 * 
	 * @param doc
	 *            待转换的Document
	 * @return rs={"root"={"autoAlert"={"id"="","orderId"="",
	 *         "remarkText"=["filed_1","filed_2"] }, "update"={"goodsList"=[{
	 *         "id"="","goodsCode"=["code_1","code_2"]
	 *         },{"id"="","goodsCode"=["code_3","code_4"]}]} }
	 */
	public Map<String, Object> Document2Map(Document doc) throws Exception {

		Element root = doc.getRootElement();
		// Example: <a><b>1</b><b>2</b><c><d>x</d></c></a> gives {a={b=[1, 2], c={d=x}}}. A root
		// with no child elements gives {a={a=text}}, since Element2Map wraps a leaf itself.
		Map<String, Object> map = Element2Map(root);
		Map<String, Object> docMap = new LinkedHashMap<String, Object>();
		docMap.put(root.getName(), map);
		return docMap;

	}

	/**
	 * 将element 转成Map;如果element 下面没有子节点，
	 * 返回 {元素名=元素文本}
	 * @param e 待转换的节点
	 * @return rs={"autoAlert"={"id"="","orderId"="",
	 *         "remarkText"=["filed_1","filed_2"] }, "update"={"goodsList"=[{
	 *         "id"="","goodsCode"=["code_1","code_2"]
	 *         },{"id"="","goodsCode"=["code_3","code_4"]}]} }
	 */
	@SuppressWarnings("unchecked")
	public  Map<String, Object> Element2Map(Element e) throws Exception {

		Map<String, Object> map = new LinkedHashMap<String, Object>();

		List<Element> elementList = e.elements();

		// Only child elements and leaf text are read; attributes, and an element's own text when
		// it also has children, never reach the map.
		if (elementList == null || elementList.isEmpty()) {
			map.put(e.getName(), e.getText());
			return map;
		}

		List mapList = null;

		for (Element element : elementList) {

			if (element.elements().size() > 0) {
				Map m = Element2Map(element);
				// A second child with the same name turns the stored value into a List of the
				// earlier value and this one. Later repeats are appended, so one list may mix
				// nested maps and text.
				if (map.get(element.getName()) != null) {
					Object obj = map.get(element.getName());
					if (obj instanceof List) {
						mapList = (List) obj;
						mapList.add(m);
					} else {
						mapList = new ArrayList();
						mapList.add(obj);
						mapList.add(m);
					}
					map.put(element.getName(), mapList);
				} else {

					map.put(element.getName(), m);
				}
			} else {
				if (map.get(element.getName()) != null) {
					Object obj = map.get(element.getName());
					if (obj instanceof List) {
						mapList = (List) obj;
						mapList.add(element.getText());
					} else {
						mapList = new ArrayList();
						mapList.add(obj);
						mapList.add(element.getText());
					}
					map.put(element.getName(), mapList);
				} else {
					map.put(element.getName(), element.getText());
				}
			}
		}

		return map;

	}

	/**
	 * 将MAP 转成Document
	 * 
	 * @param mapValue
	 *            map=rs
	 * @param charSet
	 *            编码方式
	 * @return Document
	 * @throws Exception
	 */
	public Document map2Document(Map mapValue, String charSet) throws Exception {

		// The map must hold exactly one entry, which becomes the single root; null, empty and
		// multi-entry maps are rejected.
		if (mapValue == null) {

			throw new UtilException("mapValue is null!");

		}


		if (mapValue.isEmpty()) {

			throw new UtilException("mapValue is null  empty!");
		}

		if (mapValue.size() > 1) {

			throw new UtilException("mapValue  size is not one!");
		}

		Document doc = DocumentHelper.createDocument();
		
		// Sets the encoding written in the XML declaration.
		doc.setXMLEncoding(charSet);

		Element root = null;

		Set<Map.Entry> valueSet = mapValue.entrySet();

		Map son = null;

		Iterator iterator = valueSet.iterator();

		if (iterator.hasNext()) {

			Map.Entry entry = (Map.Entry) iterator.next();

			root = new DefaultElement(ObjectUtil.object2String(entry.getKey()));

			// The root's value must be a Map of its children; any other type fails this cast.
			son = (Map) entry.getValue();

		}
		
		map2Element(root, son);
		
		doc.add(root);

		return doc;

	}

	// Map转成element
	/**
	 * 
	 * @param father
	 *            父节点
	 * @param mapValue
	 *            mapValue=
	 *            {"autoAlert"={"id"="","orderId"="","remarkText"=["filed_1"
	 *            ,"filed_2"]}, "update"={"goodsList"=[{"id"="","goodsCode"=[
	 *            "code_1","code_2"]},{"goodsCode"=["code_3","code_4"],"id"=""}
	 *            ]}}
	 */
	@SuppressWarnings("unchecked")
	public  void map2Element(Element father, Map mapValue) throws Exception {

		if (mapValue == null || mapValue.isEmpty()) {

			return;
		}

		Object[] keys = mapValue.keySet().toArray();

		// Sorting emits children in natural key order rather than map order, and keys must be
		// mutually comparable. A round trip regroups interleaved repeats, so b,c,b comes back as
		// b,b,c.
		Arrays.sort(keys);
		
		Object object = null;

		Element e = null;

		
		for (Object key : keys) {

			object = mapValue.get(key);

			// Each list item becomes its own sibling element named by the key: map items are
			// filled recursively, and anything else becomes text through object2String.
			if (object instanceof List) {
				
				List<Object> list = (List) object;
				
				
				for (Object olist : list) {
					
					if (olist instanceof Map) {
						Map<String, Object> map = (Map) olist;
						e = new DefaultElement(key.toString());
						father.add(e);
						map2Element(e, map);
					} else {
						e = new DefaultElement(key.toString());
						e.addText(ObjectUtil.object2String(olist));
						father.add(e);
					}

				}

			} else if (object instanceof Map) {

				Map<String, Object> map = (Map) object;
				e = new DefaultElement(key.toString());
				father.add(e);
				map2Element(e, map);

			} else {

				e = new DefaultElement(key.toString());
				e.addText(ObjectUtil.object2String(object));
				father.add(e);
			}

		}

		return;

	}
}
