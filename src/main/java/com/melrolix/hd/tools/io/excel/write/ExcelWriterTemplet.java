/*
 * Fills an Excel template in place and writes the result out. Each export02Execl overload opens
 * the template as HSSF and each export07Execl overload as XSSF; doChange then walks every sheet
 * and row, sends each text cell to Operation.operation with valueMap, and writes the returned
 * object back with its type. A row whose first cell reads "listString" marks a list: column 1
 * holds an expression that must resolve to a List, the next row is the row template, and doList
 * writes one row per element, starting at the marker's row and pushing later rows down. A failure
 * inside a sheet is rethrown as ExcelException with the sheet name and row number.
 */
package com.melrolix.hd.tools.io.excel.write;

import com.melrolix.hd.tools.io.excel.ExcelException;
import com.melrolix.hd.tools.uitl.operate.Operation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 
 *使用实例： Map<String, Object> tempMap = new HashMap<String, Object>();
 *		 tempMap.put("date", new Date());
 *		 tempMap.put("status", "这些是最新新闻");
 *		
 *		 List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
 *		 Map<String, Object> temgList = new HashMap<String, Object>();
 * 		temgList.put("channelName", "新闻");
 * 		temgList.put("title", "测试新闻");
 *	 
 * 		tempList.add(temgList);
 * 		temgList = new HashMap<String, Object>();
 * 		temgList.put("channelName", "网站");
 *		temgList.put("title", "测试网站");
 *	
 *		 tempList.add(temgList);
 *		 tempMap.put("listString", tempList);
 *
 *读取excel的模版，并替换对应的占位符
 *		// 构造方法传递变量值
 *		 new ExcelWriterTemplet(tempMap)
 *		// 替换模版的变量，并输出到response的输出流
 *		.export02Execl(templetExcelPath, response.getOutputStream());
 *
 */
public class ExcelWriterTemplet {
    /**
     * Holds the context for placeholders in ordinary rows and for the list expression in a marker
     * row; list template rows use each list element as their context instead.
     */
    private Map valueMap;
    /**
     * 标记列表开始行的单元格内容
     */
    private static final String LISTSTRING = "listString";

    /**
     * 格式操作类
     */
    private Operation operation = Operation.newInstance();

    public Map getValueMap() {
        return this.valueMap;
    }

    public ExcelWriterTemplet(Map valueMap) {
        this.valueMap = valueMap;
    }

    public void export02Execl(String tempFileName, String outPutFileName)
            throws Exception {
        OutputStream out = new FileOutputStream(new File(outPutFileName));
        try {
            export02Execl(tempFileName, out);
        } finally {
            out.close();
        }
    }

    public void export07Execl(String tempFileName, String outPutFileName)
            throws Exception {
        OutputStream out = new FileOutputStream(new File(outPutFileName));
        try {
            export07Execl(tempFileName, out);
        } finally {
            out.close();
        }
    }

    public void export02Execl(String tempFileName, OutputStream outPutStream)
            throws Exception {
        export02Execl(new FileInputStream(new File(tempFileName)), outPutStream);
    }

    public void export07Execl(String tempFileName, OutputStream outPutStream)
            throws Exception {
        export07Execl(new FileInputStream(new File(tempFileName)), outPutStream);
    }

    public void export02Execl(InputStream tempInputStream,
            OutputStream outPutStream) throws Exception {

        // 生成workbook
        Workbook hssfWorkbook = new HSSFWorkbook(tempInputStream);

        // The workbook read from the template is changed in place, and the same object is then
        // written out.
        doChange(hssfWorkbook);

        hssfWorkbook.write(outPutStream);
    }

    public void export07Execl(InputStream tempInputStream,
            OutputStream outPutStream) throws Exception {

        // 生成workbook
        Workbook xssfWorkbook = new XSSFWorkbook(tempInputStream);

        doChange(xssfWorkbook);

        xssfWorkbook.write(outPutStream);
    }

    /**
     * 替换工作簿中每个Sheet的占位符
     */
    private void doChange(Workbook workBook) throws Exception {
        // 定义Sheet
        Sheet sheet = null;
        // 开始处理每个Sheet
        for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
            sheet = workBook.getSheetAt(i);
            if (sheet != null) {
                doChange(sheet);
            }
        }
    }

    /**
     * 逐行替换Sheet中的占位符，并展开列表
     */
    private void doChange(Sheet sheet) throws ExcelException {

        // A while loop is used because a list block advances rn by the list size rather than by
        // one row.
        int rn = sheet.getFirstRowNum();
        Row row = null;
        Cell cell = null;

        while (rn <= sheet.getLastRowNum()) {
            row = sheet.getRow(rn);
            try {
                if (row == null) {
                    rn++;
                    continue;
                }
                cell = row.getCell(0);

                if (cell != null && cell.getCellType() == Cell.CELL_TYPE_STRING
                        && LISTSTRING.equals(cell.getStringCellValue())) {
                    // 如果此行是列表开始
                    cell = row.getCell(1);
                    if (cell == null) {
                        throw throwsExcelException("没有设置取List变量值。");
                    }
                    String str = cell.getStringCellValue();
                    // The marker's column-1 text is evaluated against valueMap, and the result
                    // must be a List.
                    Object o = changeValue(str, valueMap);
                    if ((o == null) || !(o instanceof List)) {
                        throw throwsExcelException("获取的数据为空或者不是List。");
                    }

                    List list = (List) o;

                    // 列表标记行的下一行是模版行
                    Row oldRow = sheet.getRow(rn + 1);

                    // The marker row is removed here and the template row in doList, once copied:
                    // an .xlsx row can't be read after removeRow.
                    sheet.removeRow(row);

                    // 列表为空
                    if (list.isEmpty()) {
                        // For an empty list, both the marker and template rows are removed and
                        // their positions stay empty. rn++ then points at the removed template
                        // position, which the null check skips.
                        sheet.removeRow(oldRow);
                        rn++;
                        continue;
                    }

                    // 取数据填充到此行
                    doList(sheet, oldRow, list, rn);

                    // The list occupies rows rn through rn+size-1. For example, with the marker at
                    // row 5 and three elements, rows 5–7 are filled, the row below the template
                    // has been shifted from 7 to 8, and processing resumes at rn = 8.
                    rn = rn + list.size();
                } else {
                    doChange(row);
                    rn++;
                }
            } catch (Exception e) {

                // The column is not known at this level, so the message names only the sheet and
                // the one-based row, plus the cause's message.
                throw throwsExcelException(errMessage(sheet, row, null,
                        e.getMessage()));
            }
        }
    }

    /**
     * 按模版行为列表的每个元素生成一行
     */
    private void doList(Sheet sheet, Row oldRow, List list, int number)
            throws Exception {
        // 移动后面的行，给列表数据腾出位置
        remove(sheet, number + 1, list.size() - 2);
        // 模版行复制到表尾后删除
        Row tempRow = sheet.createRow(sheet.getLastRowNum() + 1);
        copyRow(tempRow, oldRow);
        sheet.removeRow(oldRow);
        oldRow = tempRow;

        Row newRow = null;
        Cell oldCell = null;
        Cell newCell = null;
        Object object = null;

        for (int i = 0; i < list.size(); i++) {
            // 根据模版行创建新行
            newRow = sheet.createRow(number + i);
            object = list.get(i);

            // getLastCellNum is one past the last cell, so this covers every cell position;
            // missing cells are left out of the new row.
            for (int j = oldRow.getFirstCellNum(); j < oldRow.getLastCellNum(); j++) {
                oldCell = oldRow.getCell(j);
                if (oldCell != null) {
                    newCell = newRow.createCell(j);
                    copyCell(oldCell, newCell, object);
                }
            }
        }
        // The temporary template copy past the end is dropped once all element rows are written.
        sheet.removeRow(tempRow);
    }

    /**
     * 复制单元格格式，并用object的值替换占位符
     */
    private void copyCell(Cell oldCell, Cell newCell, Object object)
            throws Exception {

        // 设置格式
        CellStyle cellStyle = oldCell.getCellStyle();
        if (cellStyle != null) {
            newCell.setCellStyle(cellStyle);
        }

        // 横向填充
        // Numbers, formulas and booleans are copied as they are; only text holds placeholders.
        if (oldCell.getCellType() != Cell.CELL_TYPE_STRING) {
            copyCell(oldCell, newCell);
            return;
        }
        String v = oldCell.getStringCellValue();
        // A text cell in a list row is resolved against its own list element rather than valueMap.
        Object o = changeValue(v, object);
        changCell(o, newCell);

    }

    /**
     * 用valueMap替换此行各单元格的占位符
     */
    private void doChange(Row oldRow) throws Exception {
        Cell oldCell = null;
        for (int j = oldRow.getFirstCellNum(); j < oldRow.getLastCellNum(); j++) {
            oldCell = oldRow.getCell(j);
            // Only text cells can hold placeholders; other cells in an ordinary row are left as
            // they are.
            if (oldCell != null && oldCell.getCellType() == Cell.CELL_TYPE_STRING) {
                String v = oldCell.getStringCellValue();
                Object o = changeValue(v, valueMap);
                changCell(o, oldCell);
            }
        }
    }

    /**
     * 说明 ：startIndex后面的行，往后移动moveIndex
     */
    private void remove(Sheet sheet, int startIndex, int moveIndex)
            throws Exception {
        // A one- or two-element list gives -1 or 0, and nothing is shifted.
        if (moveIndex <= 0) {
            return;
        }
        int lastIndex = sheet.getLastRowNum();
        Row row = null;
        // Rows are moved from the last one upward so that each target index is already free. Going
        // forward would overwrite rows that have not yet been moved.
        for (int i = lastIndex; i > startIndex; i--) {
            row = sheet.getRow(i);
            if (row != null) {
                // 新增行
                Row addRow = sheet.createRow(i + moveIndex);
                copyRow(addRow, row);
                sheet.removeRow(row);
            }
        }
    }

    /**
     * 将oldRow的单元格复制到addRow
     */
    private void copyRow(Row addRow, Row oldRow) throws Exception {
        Cell cell = null;
        Cell cellOther = null;
        for (int cn = oldRow.getFirstCellNum(); cn < oldRow.getLastCellNum(); cn++) {
            cell = oldRow.getCell(cn);
            if (cell != null) {
                cellOther = addRow.createCell(cn);
                copyCell(cell, cellOther);
            }
        }
    }

    /**
     * 复制单元格的格式和文本内容
     */
    private void copyCell(Cell oldCell, Cell newCell) throws Exception {

        // 设置格式
        CellStyle cellStyle = oldCell.getCellStyle();
        if (cellStyle != null) {
            newCell.setCellStyle(cellStyle);
        }

        // Shifted rows keep style, and numbers, formulas, booleans or text.
        switch (oldCell.getCellType()) {
        case Cell.CELL_TYPE_NUMERIC:
            newCell.setCellValue(oldCell.getNumericCellValue());
            break;
        case Cell.CELL_TYPE_FORMULA:
            newCell.setCellFormula(oldCell.getCellFormula());
            break;
        case Cell.CELL_TYPE_BOOLEAN:
            newCell.setCellValue(oldCell.getBooleanCellValue());
            break;
        // Text cells, and any type not matched above, are copied through getStringCellValue.
        default:
            String v = oldCell.getStringCellValue();
            newCell.setCellValue(v);
        }

    }

    /**
     * @description changeValue
     * @param v
     * @param value
     *            必填
     * @throws Exception
     */
    private Object changeValue(String v, Object value) throws Exception {
        // Null or empty text is returned as it is, so Operation is never called for it.
        if (StringUtils.isEmpty(v)) {
            return v;
        }
        return operation.operation(v, value);
    }

    /**
     * 按值的类型写入单元格
     */
    private void changCell(Object o, Cell cell) throws Exception {
        // A null result clears the cell to an empty string. Date and Calendar become date values,
        // any Number becomes a double, and other objects are written through toString.
        if (o == null) {
            cell.setCellValue("");
        } else if (o instanceof String) {
            cell.setCellValue((String) o);

        } else if (o instanceof Date) {
            cell.setCellValue((Date) o);
        } else if (o instanceof Number) {
            cell.setCellValue(((Number) o).doubleValue());
        } else if (o instanceof Boolean) {
            cell.setCellValue(((Boolean) o).booleanValue());
        } else if (o instanceof Calendar) {
            cell.setCellValue((Calendar) o);
        } else {
            cell.setCellValue(o.toString());
        }

    }

    /**
     * 拼接带有工作表、行、列位置的错误信息
     */
    private String errMessage(Sheet sheet, Row row, Cell cell,
            String errerMessage) {

        StringBuffer sb = new StringBuffer();
        sb.append("在工作表  ");
        sb.append(sheet.getSheetName());
        if (row != null) {
            sb.append(" 第");
            // Row indexes are zero-based, so row index 4 is reported as row 5.
            sb.append(row.getRowNum() + 1);
            sb.append(" 行。");
        }
        if (cell != null) {
            sb.append("第");
            sb.append(cell.getColumnIndex() + 1);
            sb.append("列");
        }

        sb.append("出现异常：");
        sb.append(errerMessage);
        return sb.toString();
    }

    /**
     * It returns the exception instead of throwing it, so callers write throw
     * throwsExcelException(...), which lets the compiler see that the branch ends.
     */
    private ExcelException throwsExcelException(String errMsg) {
        return new ExcelException(errMsg);
    }
}
