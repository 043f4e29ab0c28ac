/*
 * Checks the link settings that LinkConfigFactory builds. The plain HTTPS and HTTP beans must have
 * their fixed flags and timeouts. A bean read under a head prefix must turn on a client
 * certificate and a trust store. A prefix whose settings ask for a certificate but give no path
 * must be rejected with IllegalArgumentException.
 */
package com.melrolix.hd.tools.net.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melrolix.hd.tools.net.https.bean.LinkConfigBean;

public class LinkConfigFactoryTest {

  @Test
  public void plainBeans() {
    LinkConfigBean https = LinkConfigFactory.getHttpsConfigBean();
    assertTrue(https.isUseHttps());
    assertFalse(https.isUseCert());
    assertNull(https.getCertPath());
    assertEquals(1000, https.getConnectTimeout());
    assertEquals(30000, https.getReadTimeout());
    LinkConfigBean http = LinkConfigFactory.getHttpConfigBean();
    assertFalse(http.isUseHttps());
    assertEquals(2000, http.getReadTimeout());
  }

  @Test
  public void headPrefixedBeanWithCertAndTrust() {
    // The pay prefix takes its keys from the test settings, and its read timeout of 5000 replaces
    // the plain HTTPS bean's 30000.
    LinkConfigBean bean = LinkConfigFactory.getHttpsConfigBean("pay");
    assertTrue(bean.isUseCert());
    assertEquals("pkcs12", bean.getKeysType());
    assertEquals("/keys/pay.p12", bean.getCertPath());
    assertEquals("secret", bean.getCertPwd());
    assertEquals("SunX509", bean.getJdkToKeyManager());
    assertTrue(bean.isUseTrust());
    assertEquals("jks", bean.getTrustType());
    assertEquals("/keys/trust.jks", bean.getTrustCertPath());
    assertEquals("changeit", bean.getTrustCertPwd());
    assertEquals(5000, bean.getReadTimeout());
  }

  @Test
  public void certWithoutPathIsAnError() {
    assertThrows(IllegalArgumentException.class, () -> LinkConfigFactory.getHttpsConfigBean("nocert"));
  }
}
