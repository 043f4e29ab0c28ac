/*
 * Checks that XmlMapUtil turns a dom4j document into nested maps, collecting repeated sibling
 * elements into a list and leaf text as strings, and that map2Document rebuilds a document with
 * the given encoding that maps back to an equal map.
 */
package com.melrolix.hd.tools.uitl.xml;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

public class XmlMapUtilTest {

  @Test
  public void documentToMapAndBack() throws Exception {
    String xml = "<order><id>7</id><goods><code>a</code><code>b</code></goods>"
        + "<line><n>1</n></line><line><n>2</n></line></order>";
    XmlMapUtil util = XmlMapUtil.newInstance();
    Map<String, Object> map = util.Document2Map(DocumentHelper.parseText(xml));
    assertEquals("{order={id=7, goods={code=[a, b]}, line=[{n=1}, {n=2}]}}", map.toString());
    Document doc = util.map2Document(map, "UTF-8");
    assertEquals("UTF-8", doc.getXMLEncoding());
    assertEquals(map, util.Document2Map(doc));
  }
}
