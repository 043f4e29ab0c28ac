/*
 * Checks that three connection pools and BmsReadConfig treat the password they are given as DES
 * cipher text and decrypt it before use. encrypt produces that cipher text, and each pool is
 * pointed at an in-memory H2 database whose sa user was created with the plain password, so a pool
 * connects only if it decrypted correctly. A second test expects each of the four to throw
 * DBRuntimeException for a password that is not cipher text.
 */
package com.melrolix.hd.tools.uitl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.sql.DataSource;

import org.junit.Test;

import com.melrolix.hd.tools.uitl.other.BmsReadConfig;

public class EncryptedPasswordPoolTest {

  private static final String URL = "jdbc:h2:mem:utils_pools;DB_CLOSE_DELAY=-1";

  /**
   * DES in ECB mode with PKCS5 padding, keyed from the UTF-8 bytes of key, of which DESKeySpec
   * uses the first 8 and throws if there are fewer; the result is Base64 text.
   */
  static String encrypt(String plain, String key) throws Exception {
    Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
        .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
    return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
  }

  private static void assertConnects(DataSource ds) throws Exception {
    // select 42 needs no table, so it checks only that the connection opened and answers.
    try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("select 42")) {
      rs.next();
      assertEquals(42, rs.getInt(1));
    }
  }

  @Test
  public void poolsDecryptTheConfiguredPasswordAndConnect() throws Exception {
    // The first connection creates user sa with this password; a wrong decryption is refused.
    try (Connection admin = DriverManager.getConnection(URL, "sa", "s3cret")) {
      // Pools are configured only after the admin connection has created sa, so each pool's login
      // tests its decrypted password against that user.
      String enc = encrypt("s3cret", "DES_KEY_PLACEHOLDER");
      DruidPool druid = new DruidPool();
      druid.setUrl(URL);
      druid.setUsername("sa");
      druid.setPassword(enc);
      DbcpPool dbcp = new DbcpPool();
      dbcp.setDriverClassName("org.h2.Driver");
      dbcp.setUrl(URL);
      dbcp.setUsername("sa");
      dbcp.setPassword(enc);
      SpringPool spring = new SpringPool();
      spring.setUrl(URL);
      spring.setUsername("sa");
      spring.setPassword(enc);
      try {
        assertConnects(druid);
        assertConnects(dbcp);
        assertConnects(spring);
      } finally {
        druid.close();
        dbcp.close();
      }
    }
    // BmsReadConfig is checked on its own, outside any pool, for the plain text back from the same
    // cipher.
    assertEquals("s3cret", new BmsReadConfig().decryptJdbcPassword(encrypt("s3cret", "<DES_KEY>")));
  }

  @Test
  public void passwordThatIsNotCipherTextIsRejected() {
    // Each lambda builds a fresh instance and only sets the password, so the check is expected to
    // happen at once in the setter rather than on first connection; fail() is reached if any
    // setter does not throw.
    List<Consumer<String>> setters = Arrays.asList(p -> new DruidPool().setPassword(p),
        p -> new DbcpPool().setPassword(p), p -> new SpringPool().setPassword(p),
        p -> new BmsReadConfig().decryptJdbcPassword(p));
    for (Consumer<String> setter : setters) {
      try {
        setter.accept("s3cret");
        fail();
      } catch (DBRuntimeException expected) {
      }
    }
  }
}
