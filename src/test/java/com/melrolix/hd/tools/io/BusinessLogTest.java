/*
 * Tests business files. A file registered through a fresh factory's setList is the one the shared
 * factory returns. Saved objects end up as table rows once the file is reloaded with a data
 * source. A log batch that its facade fails to save is written to the business file instead. Each
 * test calls IoTestFiles.config() first so the config workbook exists and the business folders are
 * cleared once per JVM.
 */
package com.melrolix.hd.tools.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

import com.melrolix.hd.tools.io.IoTestFiles.AsynLog;
import com.melrolix.hd.tools.io.IoTestFiles.BizLog;
import com.melrolix.hd.tools.io.asynlog.ILogFacade;
import com.melrolix.hd.tools.io.asynlog.LogCache;
import com.melrolix.hd.tools.io.asynlog.LogTimeTask;
import com.melrolix.hd.tools.io.business.BusinessFileFactory;
import com.melrolix.hd.tools.io.business.IBusinessFile;
import com.melrolix.hd.tools.io.business.imp.BusinessFile;

public class BusinessLogTest {

  /**
   * A bean type of its own, so its registration does not collide with BizLog's, which other tests
   * use.
   */
  public static class Strict extends BizLog {}

  @Test
  public void setListOnANewFactoryRegistersInTheSharedOne() throws Exception {
    IoTestFiles.config();
    BusinessFile<Strict> file = new BusinessFile<Strict>();
    file.setZlass(Strict.class.getName());
    // The factory is a new instance, yet the static newILogFile returns the same object, so
    // setList writes into shared state.
    new BusinessFileFactory().setList(Arrays.<BusinessFile>asList(file));
    assertSame(file, BusinessFileFactory.newILogFile(Strict.class));
  }

  @Test
  public void businessFileLinesLandInTheTable() throws Exception {
    IoTestFiles.config();
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL("jdbc:h2:mem:business;DB_CLOSE_DELAY=-1");
    Connection c = ds.getConnection();
    c.createStatement().execute("create table biz_log(name varchar(20), amount int)");

    IBusinessFile<BizLog> file = BusinessFileFactory.newILogFile(BizLog.class);
    file.saveObject(new BizLog("a|b", 1));
    file.saveObject(Arrays.asList(new BizLog("c", 2)));
    // A separator inside a value is escaped with a backslash, and every field, the last included,
    // is followed by the separator.
    assertEquals("a\\|b|1|", file.object2Str(new BizLog("a|b", 1)));
    assertEquals("a|b", file.str2Object("a\\|b|1|").getName());
    file.setDataSource(ds);
    // The rows may appear after reload returns, so the loop below polls up to 50 times, 100 ms
    // apart, until one is there.
    file.reload();

    ResultSet rs = null;
    for (int i = 0; i < 50; i++) {
      // Ordered by name, so "a|b" comes before "c" whatever order the lines were loaded in.
      rs = c.createStatement().executeQuery("select name, amount from biz_log order by name");
      if (rs.next()) {
        break;
      }
      Thread.sleep(100);
    }
    assertEquals("a|b", rs.getString(1));
    assertEquals(1, rs.getInt(2));
    rs.next();
    assertEquals("c", rs.getString(1));
    c.close();
  }

  @Test
  public void aFailingFacadesBatchLandsInTheBusinessFile() throws Exception {
    IoTestFiles.config();
    LogCache<AsynLog> cache = LogCache.newLogCache(AsynLog.class);
    cache.addLogList(Arrays.asList(new AsynLog("a", 1), new AsynLog("b", 2)));
    ILogFacade<AsynLog> facade = new ILogFacade<AsynLog>() {
      public void saveLog(AsynLog log) throws Exception {
        throw new Exception("down");
      }
      public void saveLog(List<AsynLog> logs) throws Exception {
        throw new Exception("down");
      }
    };
    // The task drains the cache on its own thread. It is a daemon so it cannot keep the JVM alive
    // after the test.
    Thread drain = new Thread(new LogTimeTask<AsynLog>(facade, cache, AsynLog.class));
    drain.setDaemon(true);
    drain.start();

    File f = new File(IoTestFiles.DIR, "business/AsynLog.log");
    String text = "";
    for (int i = 0; i < 50 && !text.contains("b|2|"); i++) {
      Thread.sleep(100);
      text = f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }
    // Lines end with CRLF. The path follows the fileName AsynLog.log set in the config workbook.
    assertEquals("a|1|\r\nb|2|\r\n", text);
  }
}
