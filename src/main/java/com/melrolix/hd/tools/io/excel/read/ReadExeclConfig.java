/*
 * Reads a configuration workbook into a map from sheet name to BeanConfig. The readConfigExcel02
 * overloads open the input as an .xls (HSSF) workbook and the readConfigExcel07 overloads as an
 * .xlsx (XSSF) workbook; both pass it to readConfigExcel. For each sheet, readConfigExcel reads
 * the first row as bean-level settings and each later row, from the third on, as one
 * AttributeConfig. The cell helpers turn a missing cell into "" or false, but a missing integer
 * cell throws ExcelException. A row counts as empty when the row or its column-0 cell is missing.
 */
package com.melrolix.hd.tools.io.excel.read;

import com.melrolix.hd.tools.io.excel.ExcelException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReadExeclConfig {
    public Map<String, BeanConfig> readConfigExcel02(InputStream is)
            throws Exception {
        HSSFWorkbook book = new HSSFWorkbook(is);
        return readConfigExcel(book);
    }

    public Map<String, BeanConfig> readConfigExcel02(File execlFile)
            throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(execlFile));
        return readConfigExcel02(is);
    }

    public Map<String, BeanConfig> readConfigExcel02(String execlFile)
            throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(execlFile));
        return readConfigExcel02(is);
    }

    public Map<String, BeanConfig> readConfigExcel07(InputStream is)
            throws Exception {
        XSSFWorkbook book = new XSSFWorkbook(is);
        return readConfigExcel(book);
    }

    public Map<String, BeanConfig> readConfigExcel07(File execlFile)
            throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(execlFile));
        return readConfigExcel07(is);
    }

    public Map<String, BeanConfig> readConfigExcel07(String execlFile)
            throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(execlFile));
        return readConfigExcel07(is);
    }

    private Map<String, BeanConfig> readConfigExcel(Workbook book)
            throws Exception {

        // 定义Sheet
        Sheet sheet = null;
        // 定义行
        Row row = null;

        // 返回对象
        Map<String, BeanConfig> beanConMap = new HashMap<String, BeanConfig>();
        // 每个sheet对应的配置
        BeanConfig beanConfig = null;
        // 此sheet的字段的配置
        List<AttributeConfig> attrConfList = null;
        // 来定义字段
        AttributeConfig attrConf = null;

        for (int sn = 0; sn < book.getNumberOfSheets(); sn++) {
            sheet = book.getSheetAt(sn);
            if (sheet != null) {
                attrConfList = new ArrayList<AttributeConfig>();
                beanConfig = new BeanConfig();
                // 读取Sheet的配置行
                row = sheet.getRow(sheet.getFirstRowNum());

                // A sheet whose first row is empty is skipped entirely and gets no entry in the
                // returned map.
                if (isNullRow(row)) {
                    // 不处理此Sheet
                    continue;
                }

                // The settings are read only from columns 1, 3, 5, 7 and 9; the even columns of
                // this row are never read.
                beanConfig.setThrowsExec(getBooleanCell(row.getCell(1)));
                beanConfig.setFileType(getStringCell(row.getCell(3)));
                beanConfig.setSepStr(getStringCell(row.getCell(5)));
                beanConfig.setTableName(getStringCell(row.getCell(7)));
                beanConfig.setFileName(getStringCell(row.getCell(9)));

                // The row right after the settings row is skipped. For example, with settings in
                // row 0, row 1 is ignored and attributes are read from row 2 through the last row
                // inclusive.
                for (int rn = sheet.getFirstRowNum() + 2; rn <= sheet
                        .getLastRowNum(); rn++) {
                    row = sheet.getRow(rn);
                    // Rows with an empty column 0 are skipped, so blank gaps between attribute
                    // rows are allowed.
                    if (isNullRow(row)) {
                        // 此行为空，跳过
                        continue;
                    }
                    attrConf = new AttributeConfig();
                    attrConf.setAttName(getStringCell(row.getCell(0)));
                    attrConf.setAttShowName(getStringCell(row.getCell(1)));
                    attrConf.setDataType(getStringCell(row.getCell(2)));
                    attrConf.setAttDateFormat(getStringCell(row.getCell(3)));
                    // Length here and location in column 8 go through getIntCell, which throws
                    // when the cell is missing, so every attribute row must fill columns 4 and 8.
                    attrConf.setLength(getIntCell(row.getCell(4)));
                    attrConf.setNullAble(getBooleanCell(row.getCell(5)));

                    attrConf.setRegex(getStringCell(row.getCell(6)));
                    attrConf.setComment(getStringCell(row.getCell(7)));

                    attrConf.setLocation(getIntCell(row.getCell(8)));
                    attrConf.setExecFieldName(getStringCell(row.getCell(9)));
                    attrConf.setDefualValue(getStringCell(row.getCell(10)));
                    attrConf.setMappingValue(getStringCell(row.getCell(11)));
                    attrConf.setOverLength(getBooleanCell(row.getCell(12)));
                    attrConf.setColumnName(getStringCell(row.getCell(13)));
                    attrConfList.add(attrConf);
                }

                beanConfig.setBeanName(sheet.getSheetName());
                beanConfig.setAttrConfList(attrConfList);
                // The sheet name serves as both the bean name and the map key.
                beanConMap.put(sheet.getSheetName(), beanConfig);
            }
        }

        return beanConMap;
    }

    private boolean isNullRow(Row row) {
        if (row == null) {
            return true;
        }
        // Only column 0 is checked, so a row with a present but blank first cell still counts as
        // non-empty.
        Cell cell = row.getCell(0);
        if (cell != null) {
            return false;
        }
        return true;
    }

    private int getIntCell(Cell cell) throws Exception {
        if (cell == null) {
            throw new ExcelException(
                    "Change attribute lenght hava execption. Because the xls's cell is NULL.");
        }
        // The numeric value is truncated toward zero, so a cell holding 3.7 yields 3.
        return (int) cell.getNumericCellValue();
    }

    private boolean getBooleanCell(Cell cell) throws Exception {
        if (cell == null) {
            return false;
        }
        // Only the text "y" or "Y" gives true; any other text gives false.
        return "y".equalsIgnoreCase(cell.getStringCellValue());

    }

    private String getStringCell(Cell cell) throws Exception {
        if (cell == null) {
            return "";
        }

        String str = "";
        try {
            // POI throws when string content is requested from a numeric cell, so the catch falls
            // back to the number. For example, a cell holding 12.0 becomes "12".
            str = cell.getStringCellValue();
        } catch (Exception e) {
            str = "" + (int) cell.getNumericCellValue();
        }
        return str;
    }
}
