/*
 * Provides helpers shared by the io tests: one folder under the system temp directory, beans with
 * name, amount and error fields, and a config workbook written on first use. Small functions build
 * rows, write workbooks, delete folders and check through /proc whether a file is still open.
 */
package com.melrolix.hd.tools.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

// Workbooks and beans for the io tests. The config workbook is the one the test
// business-file.properties names; the Excel tests read it too.
public class IoTestFiles {

  /**
   * Every io test writes and reads under this one folder, so file names must differ between tests.
   */
  public static final File DIR = new File(System.getProperty("java.io.tmpdir"), "hd-tools-test");
  /**
   * Path of the config workbook; it stays null until the first call to config.
   */
  private static String config;

  public static class BizLog {
    private String name;
    private Integer amount;
    /**
     * Set by the Excel import when a cell fails and throwsExec is N, as ExcelTest checks.
     */
    private String error;

    public BizLog() {}
    public BizLog(String name, Integer amount) { this.name = name; this.amount = amount; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getAmount() { return amount; }
    public void setAmount(Integer amount) { this.amount = amount; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
  }

  /**
   * A separate type, with its own config sheet and log file, so its business file and log cache
   * stay apart from BizLog's.
   */
  public static class AsynLog extends BizLog {
    public AsynLog() {}
    public AsynLog(String name, Integer amount) { super(name, amount); }
  }

  /** Written once per JVM, after clearing the business file folders. */
  public static synchronized String config() throws Exception {
    // Synchronized and null-checked, so the folders are cleared only once. Later calls return the
    // same path and keep files written by earlier tests.
    if (config == null) {
      delete(new File(DIR, "business"));
      delete(new File(DIR, "business-back"));
      Workbook wb = new HSSFWorkbook();
      for (String bean : new String[] {"BizLog", "AsynLog", "Strict"}) {
        Sheet s = wb.createSheet(bean);
        // Row 0 holds the sheet's settings as name/value pairs. Only Strict sets throwsExec to Y,
        // and each bean writes to a fileName of its own.
        row(s, 0, "throwsExec", bean.equals("Strict") ? "Y" : "N", "fileType", "txt", "sepStr", "|", "tableName", "biz_log", "fileName", bean + ".log");
        // Rows 2 and 3 each describe one bean property and row 1 stays empty. The Integer values
        // here are written as numeric cells by row.
        row(s, 2, "name", "Name", "String", "", 20, "Y", "", "", 0, "error", "", "", "N", "name");
        row(s, 3, "amount", "Amount", "Integer", "", 10, "Y", "", "", 1, "error", "", "", "N", "amount");
      }
      config = write(wb, "business-config.xls").getPath();
    }
    return config;
  }

  public static Row row(Sheet s, int n, Object... values) {
    Row r = s.createRow(n);
    for (int i = 0; i < values.length; i++) {
      // Integers become numeric cells and every other value is cast to String, so only Integer and
      // String values can be passed without a ClassCastException.
      if (values[i] instanceof Integer) {
        r.createCell(i).setCellValue((Integer) values[i]);
      } else {
        r.createCell(i).setCellValue((String) values[i]);
      }
    }
    return r;
  }

  public static File write(Workbook wb, String name) throws Exception {
    DIR.mkdirs();
    File f = new File(DIR, name);
    OutputStream out = new FileOutputStream(f);
    wb.write(out);
    out.close();
    return f;
  }

  /** Whether this process still holds f open (Linux /proc). */
  public static boolean open(File f) throws Exception {
    // Compares each descriptor link's target with f's absolute path and returns true on the first
    // match.
    for (File fd : new File("/proc/self/fd").listFiles()) {
      try {
        if (Files.readSymbolicLink(fd.toPath()).equals(f.getAbsoluteFile().toPath())) {
          return true;
        }
      } catch (Exception e) {
        // closed meanwhile
      }
    }
    return false;
  }

  private static void delete(File f) {
    // Deletes children first, because File.delete does not remove a folder that still has entries.
    // listFiles returns null for a plain file or a missing path, which ends the recursion.
    File[] children = f.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    f.delete();
  }
}
