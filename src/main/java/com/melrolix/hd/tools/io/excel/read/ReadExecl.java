/*
 * Turns spreadsheet rows into beans of type T according to named BeanConfig entries. A constructor
 * either stores a ready map or reads one from a configuration workbook with ReadExeclConfig. The
 * readExecl02 and readExecl07 overloads open an .xls (HSSF) or .xlsx (XSSF) workbook and hand it
 * to readExecl, which validates the request through checkReadExecl. For every sheet it then skips
 * the first row as a header and skips rows with no cells. It creates one T per remaining row and
 * fills it attribute by attribute through cellToObject, which converts with AttributeConfig.format
 * and calls the matching setter by reflection. Conversion errors either abort the read or are
 * written into the bean, depending on the BeanConfig.
 */
package com.melrolix.hd.tools.io.excel.read;

import com.melrolix.hd.tools.io.excel.ExcelException;
import com.melrolix.hd.tools.uitl.BasicDataClassEnum;
import com.melrolix.hd.tools.uitl.ObjectUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadExecl<T> {

    private static final Logger logger = LoggerFactory.getLogger(ReadExecl.class);


    /**
     * Each reader keeps the configuration it was built with.
     */
    private Map<String, BeanConfig> configMap;

    /**
     * Returns the same map the reader uses, so changes made through it affect later reads.
     */
    public Map<String, BeanConfig> getConfigMap() {
        return configMap;
    }


    /**
     * 构造函数，传入配置文件地址，按xls格式读取配置
     *
     * @param fileName
     * @throws Exception
     */
    public ReadExecl(final String fileName) throws Exception {
        // Reads the configuration file as an .xls workbook.
        construct("xls", fileName, null);
    }

    /**
     * @param fileName
     * @param type          xls/xlsx
     * @throws Exception
     */
    public ReadExecl(final String fileName, final String type) throws Exception {
        // Only the exact string "xlsx" selects the .xlsx config reader; any other value, including
        // "XLSX" or null, reads the file as .xls.
        construct(type, fileName, null);
    }

    /**
     * 构造函数，传入配置文件Map
     *
     * @param conf
     * @throws Exception
     */
    public ReadExecl(final Map<String, BeanConfig> conf) throws Exception {
        // The map is kept by reference, not copied.
        construct(null, null, conf);
    }

    private void construct(String type, String fileName, Map<String, BeanConfig> conf) throws Exception {
        // A supplied map wins, and type and fileName are then ignored.
        if (conf != null) {
            configMap = conf;
        } else {
            ReadExeclConfig rec = new ReadExeclConfig();
            if (StringUtils.equals("xlsx", type)) {
                configMap = rec.readConfigExcel07(fileName);
            } else {
                configMap = rec.readConfigExcel02(fileName);
            }
        }
    }


    /**
     *
     * 读取Execl03文件内容
     *
     *
     * @param clazz
     *            需要转换的类类型
     * @param execlFile
     *            Execl文件对象，读取对象
     * @param beanName
     *            需要转换的格式，需要预先配置
     * @return Class<T> 类的List集合
     *
     * @throws Exception
     *
     */
    public List<T> readExecl02(Class<T> clazz, File execlFile, String beanName) throws Exception {
        // The File and file-name overloads only open a buffered stream and delegate to the stream
        // version.
        InputStream is = new BufferedInputStream(new FileInputStream(execlFile));
        return readExecl02(clazz, is, beanName);
    }


    /**
     *
     * 读取Execl03文件内容
     *
     *
     * @param clazz
     *            需要转换的类类型
     * @param execlFileName
     *            Execl文件名
     * @param beanName
     *            需要转换的文件类型，需要和配置文件的类名匹配
     * @return Class<T> 类的List结合
     *
     * @throws Exception
     *
     */
    public List<T> readExecl02(Class<T> clazz, String execlFileName, String beanName) throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(execlFileName));
        return readExecl02(clazz, is, beanName);
    }


    /**
     * 读取Execl03文件内容
     *
     * @param clazz
     *            需要转换的对象类
     * @param is
     *            输入
     * @param beanName
     *            所要转换的beanName
     * @return 转换后的对象List
     * @throws Exception
     */
    @SuppressWarnings("resource")
    public List<T> readExecl02(Class<T> clazz, InputStream is, String beanName) throws Exception {
        // HSSFWorkbook reads the whole .xls stream before any row is converted.
        HSSFWorkbook hssf = new HSSFWorkbook(is);
        return readExecl(clazz, hssf, beanName);
    }

    /**
     * 读取Execl07文件内容
     *
     * @param clazz
     *            需要转换的类类型
     * @param execlFile
     *            Execl文件对象，读取对象
     * @param beanName
     *            需要转换的格式，需要预先配置
     * @return Class<T> 类的List集合
     * @throws Exception
     */
    public List<T> readExecl07(Class<T> clazz, File execlFile, String beanName) throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(execlFile));
        return readExecl07(clazz, is, beanName);
    }

    /**
     * 读取Execl07文件内容
     *
     * @param clazz
     *            需要转换的类类型
     * @param execlFileName
     *            Execl文件名
     * @param beanName
     *            需要转换的文件类型，需要和配置文件的类名匹配
     * @return Class<T> 类的List结合
     * @throws Exception
     */
    public List<T> readExecl07(Class<T> clazz, String execlFileName, String beanName) throws Exception {
        InputStream is = new BufferedInputStream(new FileInputStream(execlFileName));
        return readExecl07(clazz, is, beanName);
    }

    /**
     * 读取Execl07文件内容
     *
     * @param clazz
     *            需要转换的对象类
     * @param is
     *            输入
     * @param beanName
     *            所要转换的beanName
     * @return 转换后的对象List
     * @throws Exception
     */
    @SuppressWarnings("resource")
    public List<T> readExecl07(Class<T> clazz, InputStream is, String beanName) throws Exception {
        // XSSFWorkbook parses the whole .xlsx stream before any row is converted.
        XSSFWorkbook xssf = new XSSFWorkbook(is);
        return readExecl(clazz, xssf, beanName);
    }


    /**
     * 读取Execl内容，每个sheet的首行作为表头跳过
     *
     * @param clazz
     *            类对象，表示传入对象对应的class
     * @param workbook
     *            执行读取的对象，根据类型判定：03 , 07
     * @param beanName
     *            所要转换的beanName
     * @return 转换后的对象List
     */
    private List<T> readExecl(Class<T> clazz, Workbook workbook, String beanName) throws Exception {
        // 检查读取信息
        BeanConfig beanConfig = checkReadExecl(clazz, beanName);
        // checkReadExecl has already ensured this list is non-empty.
        List<AttributeConfig> attrConfList = beanConfig.getAttrConfList();
        // 读取Execl内容
        Sheet sheet = null;
        Row row = null;
        AttributeConfig attrConf = null;
        Cell cell = null;
        List<T> tList = new ArrayList<T>();
        T tObject = null;
        boolean flag = false;
        String cellString = "";
        // Every sheet is read with the same column layout, and rows from all sheets end up in one
        // list in sheet order.
        for (int sn = 0; sn < workbook.getNumberOfSheets(); sn++) {
            sheet = workbook.getSheetAt(sn);
            if (sheet == null) {
                continue;
            }
            // The first physical row of each sheet is the header: if rows start at index 0, data
            // starts at 1, and lastRowNum is inclusive.
            int rn = sheet.getFirstRowNum() + 1;
            int lastRowNum = sheet.getLastRowNum();
            for (; rn <= lastRowNum; rn++) {
                row = sheet.getRow(rn);
                // Missing rows and rows without any cell are skipped, so gaps do not create empty
                // beans.
                if (isNullRow(row)) {
                    continue;
                }
                // Class.newInstance needs an accessible no-argument constructor; its failure is
                // not caught here and ends the read.
                tObject = clazz.newInstance();
                for (int i = 0; i < attrConfList.size(); i++) {
                    attrConf = attrConfList.get(i);
                    try {
                        // location is zero-based, so location 2 reads the third column.
                        cell = row.getCell(attrConf.getLocation());
                        if (cell == null) {
                            // A missing cell is passed on as null, so AttributeConfig.format
                            // applies its default or null rules.
                            cellString = null;
                        } else {
                            try {
                                // getStringCellValue throws for numeric and some other cell types;
                                // the fallback uses the cell's string form, so a numeric 12
                                // becomes "12.0", which format can still convert to Integer 12.
                                cellString = cell.getStringCellValue();
                            } catch (Exception e) {
                                try {
                                    cellString = cell + "";
                                } catch (Exception e1) {
                                    throw new ExcelException("Execl cell " + (attrConf.getLocation() + 1) + "'s " + attrConf.getAttShowName() + " is not toString!", e);
                                }
                            }

                        }
                        // cellToObject either sets the property or throws.
                        flag = cellToObject(attrConf, cellString, tObject);
                        if (!flag) {
                            logger.warn(" Don't Have (" + attrConf.getAttName() + ") setter Method !");
                        }
                    } catch (Exception e) {
                        // Failures from cell reading, conversion or the setter call all land here.
                        if (beanConfig.isThrowsExec()) {
                            // 抛出这个异常，终止转换流程
                            throw e;
                        } else {
                            // 继续读取，转换
                            String excepStr = e.getMessage();
                            // Error-recording mode: the exception message goes to a String setter
                            // named from execFieldName; if that setter does not exist, getMethod's
                            // exception leaves readExecl and the read stops.
                            String attrNameMethod = ObjectUtil.getSetMethodName(attrConf.getExecFieldName());
                            Method attrMethod = clazz.getMethod(attrNameMethod, String.class);
                            attrMethod.invoke(tObject, excepStr);
                        }
                    }
                }
                // The bean is added even when some attributes failed, carrying whatever was set
                // plus the recorded message.
                tList.add(tObject);
            }
        }
        return tList;
    }

    /**
     * 检查beanName 对应的类，在配置文件中是否存在；
     *
     * @param clazz
     * @param beanName
     * @return beanName 对应的类，在配置文件中的配置；
     * @throws Exception
     */
    private BeanConfig checkReadExecl(Class<T> clazz, String beanName) throws Exception {
        // 判断文件是否读取正确
        if (configMap == null) {
            // Checks run in this order, so a null configuration is reported before a blank bean
            // name or a null class.
            throw new ExcelException("The BeanConfigMap is null. Please check the config. ");
        } else if (StringUtils.isBlank(beanName)) {
            throw new ExcelException("The beanName is NULL !");
        } else if (clazz == null) {
            throw new ExcelException("The Class is NULL!");
        }

        // beanName must equal the key the configuration was stored under; the lookup is exact.
        BeanConfig beanConfig = configMap.get(beanName);
        if (beanConfig == null) {
            throw new ExcelException("From BeanConfigMap don't have " + beanName + "'s BeanConfig !");
        }
        List<AttributeConfig> attrConfList = beanConfig.getAttrConfList();
        // An empty attribute list is rejected here, so readExecl never builds beans with nothing
        // to set.
        if (attrConfList == null || attrConfList.isEmpty()) {
            throw new ExcelException(beanName + "'s BeanConfig don't hava AttributeConfig !");
        }
        return beanConfig;
    }

    /**
     * 将单元格数据按配置转换后写入对象对应属性
     *
     * @param attrConf
     *            AttributeConfig 系统接受属性需要的配置
     * @param cellString
     *            Cell中的数据信息，String类型
     * @param tObject
     *            需要转换数据，传递过去
     * @return true/false
     * @throws Exception
     */
    private boolean cellToObject(AttributeConfig attrConf, String cellString, T tObject) throws Exception {

        // 使用setting.method的方式

        try {
            String attrName = attrConf.getAttName();
            if (StringUtils.isBlank(attrName)) {
                throw new ExcelException("Attribute Name is NULL!");
            }
            // The setter name comes from attName via ObjectUtil, and its parameter type from the
            // configured data type, so the bean's setter must take exactly that class.
            String attrNameMethod = ObjectUtil.getSetMethodName(attrName);
            Method attrMethod = tObject.getClass().getMethod(attrNameMethod, BasicDataClassEnum.getDataTypeEnum(attrConf.getDataType()).getZlass());
            // format handles blank input, defaults, mapping and conversion, and its result goes
            // straight to the setter.
            attrMethod.invoke(tObject, attrConf.format(cellString));
            return true;
        } catch (Exception e) {
            // Every failure, conversion errors included, is rewrapped with a type message and the
            // original as cause, so in error-recording mode the bean receives this message rather
            // than the original one.
            throw new ExcelException(attrConf.getAttShowName() + " Field type is " + BasicDataClassEnum.getDataTypeEnum(attrConf.getDataType()).getZlass() + ", AttributeConfig type is "
                    + attrConf.getDataType(), e);
        }
    }
    
    /**
     * Whether the row is null
     * @param row Execl xlsx/xls row 
     * @Return false is not null AND true is null
     */
    private boolean isNullRow(Row row) {
		// A row counts as empty only if it is null or its iterator yields no non-null cell; a cell
		// that exists but holds blank text still makes the row non-empty.
		if (row == null) {
			return true;
		} else {
			Iterator iterator = row.iterator();
			Cell cell;
			do {
				if (!iterator.hasNext()) {
					return true;
				}
				cell = (Cell) iterator.next();
			} while (cell == null);
			return false;
		}
	}
}
