/*
 * Tests exporting query results and bean lists to CSV, TXT and xlsx through ExportFileFactory,
 * using in-memory H2 tables. CSV quotes every field, ends it with a tab and ends each row with a
 * newline, and it is read back as GBK. TXT joins fields with commas and rows with newlines, with
 * no trailing newline. The Excel exporter writes values as text cells. The second test also sends
 * POI's temp files to a fresh folder so it can count what is left behind.
 */
package com.melrolix.hd.tools.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.util.TempFile;
import org.apache.poi.util.TempFile.DefaultTempFileCreationStrategy;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import com.melrolix.hd.tools.io.IoTestFiles.BizLog;
import com.melrolix.hd.tools.io.export.ExportFileFactory;
import com.melrolix.hd.tools.uitl.EnumExportToolType;

public class ExportTest {

  @Test
  public void resultSetsWithoutColumnFieldAndAListWithHeads() throws Exception {
    Connection c = DriverManager.getConnection("jdbc:h2:mem:export;DB_CLOSE_DELAY=-1");
    c.createStatement().execute("create table t(name varchar(10), amount int)");
    c.createStatement().execute("insert into t values ('a', 1), ('b', 2)");
    File csv = new File(IoTestFiles.DIR, "export.csv");
    File txt = new File(IoTestFiles.DIR, "export.txt");
    File xlsx = new File(IoTestFiles.DIR, "export.xlsx");
    IoTestFiles.DIR.mkdirs();
    txt.delete();

    // Each writeFile gets a fresh ResultSet from query, because a forward-only result set read by
    // one exporter is left at its end.
    assertTrue(ExportFileFactory.getCsvExportFile().writeFile(query(c), csv.getPath()));
    assertEquals("\"a\t\",\"1\t\"\n\"b\t\",\"2\t\"\n", new String(Files.readAllBytes(csv.toPath()), Charset.forName("GBK")));
    assertTrue(ExportFileFactory.getExportFile(EnumExportToolType.TXT).writeFile(query(c), txt.getPath()));
    assertEquals("a,1\nb,2", new String(Files.readAllBytes(txt.toPath())));
    // With no column names passed, no header row is written: row 1 holds the second record, b,
    // with its amount as the string "2".
    assertTrue(ExportFileFactory.getExcelExportFile().writeFile(query(c), xlsx.getPath()));
    Sheet s = WorkbookFactory.create(new FileInputStream(xlsx)).getSheetAt(0);
    assertEquals("b", s.getRow(1).getCell(0).getStringCellValue());
    assertEquals("2", s.getRow(1).getCell(1).getStringCellValue());

    List<Object> list = new ArrayList<Object>();
    list.add(new BizLog("a", 1));
    // With heads given, row 0 holds the titles and row 1 the bean's values, again as text.
    assertTrue(ExportFileFactory.getExcelExportFile().writeFile(list, xlsx.getPath(), new String[] {"Name", "Amount"}));
    s = WorkbookFactory.create(new FileInputStream(xlsx)).getSheetAt(0);
    assertEquals("Amount", s.getRow(0).getCell(1).getStringCellValue());
    assertEquals("a", s.getRow(1).getCell(0).getStringCellValue());
    assertEquals("1", s.getRow(1).getCell(1).getStringCellValue());
    c.close();
  }

  @Test
  public void numbersAreWrittenExactAndNullsEmpty() throws Exception {
    Connection c = DriverManager.getConnection("jdbc:h2:mem:numbers;DB_CLOSE_DELAY=-1");
    // java_object keeps the BigInteger as stored, and column e stays null. Together they cover a
    // value too large for long and an empty column.
    c.createStatement().execute("create table n(d decimal(20,4), b java_object, e int)");
    PreparedStatement p = c.prepareStatement("insert into n values (?, ?, null)");
    p.setBigDecimal(1, new BigDecimal("12345678.9000"));
    // an unsigned BIGINT as some drivers return it
    p.setObject(2, new BigInteger("18446744073709551615"), Types.JAVA_OBJECT);
    p.execute();
    File csv = new File(IoTestFiles.DIR, "numbers.csv");
    File txt = new File(IoTestFiles.DIR, "numbers.txt");
    File xlsx = new File(IoTestFiles.DIR, "numbers.xlsx");
    File temp = Files.createTempDirectory("poi").toFile();
    // POI's temp files go to this new folder, so the count at the end sees only what this test
    // produced.
    TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy(temp));

    ExportFileFactory.getCsvExportFile().writeFile(c.createStatement().executeQuery("select * from n"), csv.getPath());
    // The decimal keeps its scale, the 20-digit integer is written in full, and the null becomes
    // an empty quoted field that still ends with a tab.
    assertEquals("\"12345678.9000\t\",\"18446744073709551615\t\",\"\t\"\n", new String(Files.readAllBytes(csv.toPath()), Charset.forName("GBK")));
    ExportFileFactory.getTxtExportFile().writeFile(c.createStatement().executeQuery("select * from n"), txt.getPath());
    // In TXT the null column leaves only a trailing comma.
    assertEquals("12345678.9000,18446744073709551615,", new String(Files.readAllBytes(txt.toPath())));
    ExportFileFactory.getExcelExportFile().writeFile(c.createStatement().executeQuery("select * from n"), xlsx.getPath());
    Sheet s = WorkbookFactory.create(new FileInputStream(xlsx)).getSheetAt(0);
    assertEquals("12345678.9000", s.getRow(0).getCell(0).getStringCellValue());
    assertEquals("18446744073709551615", s.getRow(0).getCell(1).getStringCellValue());
    // In the workbook the null becomes an empty string cell.
    assertEquals("", s.getRow(0).getCell(2).getStringCellValue());
    List<Object> list = new ArrayList<Object>();
    // nothing to write: the file is still closed
    ExportFileFactory.getExcelExportFile().writeFile(list, xlsx.getPath());
    assertFalse(IoTestFiles.open(xlsx));
    list.add(new BizLog("a", 1));
    ExportFileFactory.getExcelExportFile().writeFile(list, xlsx.getPath(), new String[] {"Name", "Amount"});
    // exactly one full sheet of rows
    assertTrue(ExportFileFactory.getExcelExportFile().writeFile(c.createStatement().executeQuery("select x from system_range(1, 60000)"), xlsx.getPath()));
    // the streaming workbooks leave no temporary files
    assertEquals(0, temp.list().length);
    // Restores POI's default temp location before the folder is deleted, so later tests do not
    // write into a missing folder.
    TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy());
    temp.delete();
    c.close();
  }

  /**
   * Ordered by name, so every export lists a before b.
   */
  private ResultSet query(Connection c) throws Exception {
    return c.createStatement().executeQuery("select name, amount from t order by name");
  }
}
