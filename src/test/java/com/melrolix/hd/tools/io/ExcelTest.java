/*
 * Tests Excel reading and writing. It imports a sheet into beans as the config workbook describes,
 * cuts text to a byte length, and fills templates. In a template, a listString marker row names a
 * list and the row after it is repeated once per item. Input workbooks are built with
 * IoTestFiles.row and written to the shared temp folder. Results are read back from disk with
 * WorkbookFactory.
 */
package com.melrolix.hd.tools.io;

import static com.melrolix.hd.tools.io.IoTestFiles.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.melrolix.hd.tools.io.IoTestFiles.BizLog;
import com.melrolix.hd.tools.io.excel.ExcelException;
import com.melrolix.hd.tools.io.excel.read.AttributeConfig;
import com.melrolix.hd.tools.io.excel.read.BeanConfig;
import com.melrolix.hd.tools.io.excel.read.ReadExecl;
import com.melrolix.hd.tools.io.excel.write.ExcelWriterTemplet;

public class ExcelTest {

  @Test
  public void importFillsBeansAndTheErrorField() throws Exception {
    // Row 0 is the header. Rows 1 and 2 are data, and the second holds text where Amount expects
    // an Integer.
    Workbook data = new HSSFWorkbook();
    Sheet s = data.createSheet();
    row(s, 0, "Name", "Amount");
    row(s, 1, "a", 12);
    row(s, 2, "b", "x");
    File f = IoTestFiles.write(data, "import.xls");

    ReadExecl<BizLog> reader = new ReadExecl<BizLog>(IoTestFiles.config());
    // a second reader's configuration leaves the first one's alone
    new ReadExecl<BizLog>(new HashMap<String, BeanConfig>());
    // The last argument names the config sheet; BizLog has throwsExec N.
    List<BizLog> list = reader.readExecl02(BizLog.class, f, "BizLog");
    assertEquals(2, list.size());
    assertEquals("a", list.get(0).getName());
    assertEquals(Integer.valueOf(12), list.get(0).getAmount());
    assertNull(list.get(0).getError());
    // throwsExec is N: the bad amount goes to the error field and the row is still read
    assertEquals("b", list.get(1).getName());
    assertNull(list.get(1).getAmount());
    assertNotNull(list.get(1).getError());
    try {
      // Strict has throwsExec Y, so the same bad cell stops the read with an ExcelException whose
      // message starts with the column title Amount.
      new ReadExecl<BizLog>(IoTestFiles.config()).readExecl02(BizLog.class, f, "Strict");
      fail("throwsExec Y stops the read");
    } catch (ExcelException e) {
      assertTrue(e.getMessage().startsWith("Amount"));
    }
  }

  @Test
  public void overLengthCutsTextToItsByteLength() throws Exception {
    AttributeConfig a = new AttributeConfig();
    a.setDataType("String");
    // The length counts bytes, so a limit of 4 keeps two characters. With overLength set, both
    // format and parse cut longer text to that length.
    a.setLength(4);
    a.setNullAble(true);
    a.setOverLength(true);
    a.setMappingValue("");
    // GBK bytes: two per character here
    assertEquals("张三", a.format("张三李"));
    assertEquals("张三", a.parse("张三李四"));
  }

  @Test
  public void templateFillsAListInXlsAndXlsx() throws Exception {
    fillTemplate(new HSSFWorkbook(), "xls");
    fillTemplate(new XSSFWorkbook(), "xlsx");
    // an empty list takes out the marker and template rows
    Workbook template = new XSSFWorkbook();
    Sheet s = template.createSheet("t");
    row(s, 0, "listString", "{items}");
    row(s, 1, "{name}");
    row(s, 2, "end");
    File in = IoTestFiles.write(template, "empty.xlsx");
    File out = new File(IoTestFiles.DIR, "empty-filled.xlsx");
    // With no items, rows 0 and 1 come out empty while the end row stays at row 2.
    new ExcelWriterTemplet(Collections.singletonMap("items", new ArrayList<Object>())).export07Execl(in.getPath(), out.getPath());
    s = WorkbookFactory.create(new FileInputStream(out)).getSheetAt(0);
    assertNull(s.getRow(0));
    assertNull(s.getRow(1));
    assertEquals("end", s.getRow(2).getCell(0).getStringCellValue());
  }

  @Test
  public void templateKeepsNumbersAndCellLessRows() throws Exception {
    Workbook template = new XSSFWorkbook();
    Sheet s = template.createSheet("t");
    // A number before a placeholder, a row without cells, a number beside the template placeholder
    // and one after the list check that non-text cells survive the fill.
    row(s, 0, 5, "{title}");
    s.createRow(1);
    row(s, 2, "listString", "{items}");
    row(s, 3, "{name}", 7);
    row(s, 4, 8);
    File in = IoTestFiles.write(template, "numbers.xlsx");
    File out = new File(IoTestFiles.DIR, "numbers-filled.xlsx");
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    for (String name : new String[] {"a", "b", "c"}) {
      items.add(item(name, 0));
    }
    Map<String, Object> values = new HashMap<String, Object>();
    values.put("title", "Report");
    values.put("items", items);
    new ExcelWriterTemplet(values).export07Execl(in.getPath(), out.getPath());

    s = WorkbookFactory.create(new FileInputStream(out)).getSheetAt(0);
    assertEquals(5, s.getRow(0).getCell(0).getNumericCellValue(), 0);
    assertEquals("Report", s.getRow(0).getCell(1).getStringCellValue());
    // The marker and template rows give way to three item rows, a net shift of one. So c lands on
    // row 4 with the 7 kept beside it, and the row holding 8 moves from 4 to 5.
    assertEquals("c", s.getRow(4).getCell(0).getStringCellValue());
    assertEquals(7, s.getRow(4).getCell(1).getNumericCellValue(), 0);
    assertEquals(8, s.getRow(5).getCell(0).getNumericCellValue(), 0);
  }

  /**
   * Builds the same template in either format and picks the matching export method, export02Execl
   * for xls and export07Execl for xlsx.
   */
  private void fillTemplate(Workbook template, String type) throws Exception {
    Sheet s = template.createSheet("t");
    row(s, 0, "{title}");
    row(s, 1, "listString", "{items}");
    // Two items take the marker and template rows exactly, so end stays at row 3 and the last row
    // number is 3.
    row(s, 2, "{name}", "{amount}");
    row(s, 3, "end");
    File in = IoTestFiles.write(template, "template." + type);
    File out = new File(IoTestFiles.DIR, "filled." + type);

    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    items.add(item("a", 1));
    items.add(item("b", 2));
    Map<String, Object> values = new HashMap<String, Object>();
    values.put("title", "Report");
    values.put("items", items);
    ExcelWriterTemplet writer = new ExcelWriterTemplet(values);
    if ("xls".equals(type)) {
      writer.export02Execl(in.getPath(), out.getPath());
    } else {
      writer.export07Execl(in.getPath(), out.getPath());
    }

    // IoTestFiles.open looks through /proc, so this checks that export closed its output file.
    assertFalse(IoTestFiles.open(out));
    Sheet r = WorkbookFactory.create(new FileInputStream(out)).getSheetAt(0);
    assertEquals("Report", r.getRow(0).getCell(0).getStringCellValue());
    assertEquals("a", r.getRow(1).getCell(0).getStringCellValue());
    // The Integer item value comes back as a numeric cell, not text.
    assertEquals(1, r.getRow(1).getCell(1).getNumericCellValue(), 0);
    assertEquals("b", r.getRow(2).getCell(0).getStringCellValue());
    assertEquals(2, r.getRow(2).getCell(1).getNumericCellValue(), 0);
    assertEquals("end", r.getRow(3).getCell(0).getStringCellValue());
    assertEquals(3, r.getLastRowNum());
  }

  private Map<String, Object> item(String name, int amount) {
    Map<String, Object> m = new HashMap<String, Object>();
    m.put("name", name);
    m.put("amount", amount);
    return m;
  }
}
