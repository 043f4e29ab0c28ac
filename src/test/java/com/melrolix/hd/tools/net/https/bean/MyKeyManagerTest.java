/*
 * Builds a JKS key store once per class with the JDK's keytool and checks that MyKeyManager loads
 * it into key managers. A wrong store password must surface as KeyStoreRuntimeException.
 */
package com.melrolix.hd.tools.net.https.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.io.File;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melrolix.hd.tools.net.https.bean.MyKeyStoreUtil.KeyStoreRuntimeException;

public class MyKeyManagerTest {

  @ClassRule
  public static final TemporaryFolder TMP = new TemporaryFolder();

  private static String store;

  // A key pair with a self-signed certificate; the JDK has no public API that makes the certificate.
  @BeforeClass
  public static void makeKeyStore() throws Exception {
    store = new File(TMP.getRoot(), "client.jks").getPath();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keyalg", "EC", "-alias", "client", "-dname", "CN=client", "-storetype", "JKS", "-keystore", store,
        "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
    // A non-zero exit means keytool failed, and every test would then fail on a missing store
    // file, so setup stops at once.
    assertEquals(0, keytool.waitFor());
  }

  @Test
  public void jksStoreGivesOneKeyManager() {
    KeyManager[] managers = new MyKeyManager(store, "secret".toCharArray(), "SunX509").getKeyManagers();
    // A JKS store with one key entry gives exactly one manager, and that manager finds the private
    // key under the alias given to keytool.
    assertEquals(1, managers.length);
    assertNotNull(((X509KeyManager) managers[0]).getPrivateKey("client"));
  }

  @Test
  public void wrongPasswordIsAnError() {
    assertThrows(KeyStoreRuntimeException.class, () -> new MyKeyManager(store, "wrong".toCharArray(), "SunX509"));
  }
}
