/*
 * Holds the settings for one kind of bean: the ordered list of AttributeConfig column rules,
 * whether a conversion error aborts reading, and the file, table and bean names. ReadExecl looks
 * it up by bean name and requires a non-empty attribute list. Its throwsExec flag decides whether
 * a failed cell is rethrown or recorded through the attribute's execFieldName setter.
 */
package com.melrolix.hd.tools.io.excel.read;

import com.melrolix.hd.tools.io.excel.ExcelException;
import com.melrolix.hd.tools.uitl.FileType;

import java.util.List;

/**
 * 类配置
 *
 */
public class BeanConfig {

    /**
     * Object类
     */
    private String beanName;
    /**
     * 类的List配置
     */
    private List<AttributeConfig> attrConfList;
    /**
     * 转换异常时，是否抛出异常，即中止转换。
     */
    private boolean throwsExec;
    /**
     * 文件类型
     */
    private String fileType;

    private String sepStr;
    /**
     * 对应数据库表名
     */
    private String tableName;
    /**
     * 文件名称
     */
    private String fileName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isThrowsExec() {
        return throwsExec;
    }

    /**
     * True makes ReadExecl rethrow the first conversion error and end the read; false records the
     * message on the bean and continues.
     */
    public void setThrowsExec(boolean throwsExec) {
        this.throwsExec = throwsExec;
    }

    public List<AttributeConfig> getAttrConfList() {
        return attrConfList;
    }

    /**
     * Stored as given; ReadExecl walks it in this order for every row.
     */
    public void setAttrConfList(List<AttributeConfig> attrConfList) {
        this.attrConfList = attrConfList;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Validated by FileType.checkFileType before assignment, so a rejected value throws
     * ExcelException and leaves the previous file type in place.
     */
    public void setFileType(String fileType) throws ExcelException {
        FileType.checkFileType(fileType);
        this.fileType = fileType;
    }

    public String getSepStr() {
        return sepStr;
    }

    public void setSepStr(String sepStr) {
        this.sepStr = sepStr;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

}
