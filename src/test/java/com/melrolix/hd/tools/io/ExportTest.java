package com.melrolix.hd.tools.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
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

    assertTrue(ExportFileFactory.getCsvExportFile().writeFile(query(c), csv.getPath()));
    assertEquals("\"a\t\",\"1\t\"\n\"b\t\",\"2\t\"\n", new String(Files.readAllBytes(csv.toPath()), Charset.forName("GBK")));
    assertTrue(ExportFileFactory.getExportFile(EnumExportToolType.TXT).writeFile(query(c), txt.getPath()));
    assertEquals("a,1\nb,2", new String(Files.readAllBytes(txt.toPath())));
    assertTrue(ExportFileFactory.getExcelExportFile().writeFile(query(c), xlsx.getPath()));
    Sheet s = WorkbookFactory.create(new FileInputStream(xlsx)).getSheetAt(0);
    assertEquals("b", s.getRow(1).getCell(0).getStringCellValue());
    assertEquals("2", s.getRow(1).getCell(1).getStringCellValue());

    List<Object> list = new ArrayList<Object>();
    list.add(new BizLog("a", 1));
    assertTrue(ExportFileFactory.getExcelExportFile().writeFile(list, xlsx.getPath(), new String[] {"Name", "Amount"}));
    s = WorkbookFactory.create(new FileInputStream(xlsx)).getSheetAt(0);
    assertEquals("Amount", s.getRow(0).getCell(1).getStringCellValue());
    assertEquals("a", s.getRow(1).getCell(0).getStringCellValue());
    assertEquals("1", s.getRow(1).getCell(1).getStringCellValue());
    c.close();
  }

  private ResultSet query(Connection c) throws Exception {
    return c.createStatement().executeQuery("select name, amount from t order by name");
  }
}
