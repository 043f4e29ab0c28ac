/*
 * Describes one column-to-property mapping and converts values in both directions. format turns a
 * spreadsheet cell's text into a typed value for a bean setter, and parse turns a property value
 * back into text. Both pick a branch by resolving dataType through BasicDataClassEnum. For string
 * types both apply the same GBK byte-length limit, optionally truncating through cutToLength, and
 * the same regex. format also fills blank input from defualValue and replaces it through
 * mappingValue, which setMappingValue builds with getMapping, so setMappingValue has to be called
 * before format is used.
 */
package com.melrolix.hd.tools.io.excel.read;

import com.melrolix.hd.tools.io.excel.ExcelException;
import com.melrolix.hd.tools.uitl.BasicDataClassEnum;
import com.melrolix.hd.tools.uitl.DateBaseUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AttributeConfig {

    /**
     * Object类变量
     */
    private String attName;
    /**
     * Object类变量名
     */
    private String attShowName;
    /**
     * Object类变量类型
     */
    private String dataType;
    /**
     * Object变量长度
     */
    private int length;
    /**
     * 是否允许为空。
     */
    private boolean nullAble;
    /**
     * 所有数据string的验证正则前提regex
     */
    private String regex;
    /**
     * 注释
     */
    private String comment;
    /**
     * 日期格式化串
     */
    private String attDateFormat;
    /**
     * Execl中字段的位置
     */
    private int location;
    /**
     * 如果转换异常，用于写入配置的变量名
     */
    private String execFieldName;

    /***
     * 默认值
     */
    private String defualValue;
    /**
     * execl中字段对应类中字段需要获取的值，例如：0=男;1=女，execl中填写1，则值是“女”
     */
    private Map<String, String> mappingValue;
    /**
     * 是否允许超过对应数据的长度，默认false。（只验证字符类型）
     */
    private boolean overLength;
    /**
     * 输出对应的字段名称
     */
    private String columnName;


    public boolean isOverLength() {
        return overLength;
    }

    /**
     * When true, string values longer than length are cut down by cutToLength in both format and
     * parse instead of raising an ExcelException.
     */
    public void setOverLength(boolean overLength) {
        this.overLength = overLength;
    }

    public String getDefualValue() {
        return defualValue;
    }

    /**
     * Used by format only: a blank cell is replaced by this value, which then still goes through
     * the mapping lookup, trimming and type conversion, so it must be written in the same form as
     * cell text.
     */
    public void setDefualValue(String defualValue) {
        this.defualValue = defualValue;
    }

    public Map<String, String> getMappingValue() {
        return mappingValue;
    }

    /**
     * Replaces the whole map by parsing mappingStr with getMapping; a null or blank string gives
     * an empty map, which makes format pass every value through unchanged.
     */
    public void setMappingValue(String mappingStr) {
        this.mappingValue = getMapping(mappingStr);
    }

    public String getAttName() {
        return attName;
    }

    /**
     * ReadExecl derives the bean's setter name from this value, so it must name a property whose
     * setter takes the configured data type.
     */
    public void setAttName(String attName) {
        this.attName = attName;
    }

    public String getAttShowName() {
        return attShowName;
    }

    public void setAttShowName(String attShowName) {
        this.attShowName = attShowName;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Resolved through BasicDataClassEnum.getDataTypeEnum on every format and parse call; the
     * resolved kind selects the conversion branch, and a kind matching no branch ends in the
     * type-not-supported ExcelException.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getLength() {
        return length;
    }

    /**
     * Maximum size of a string value counted in GBK bytes, not characters, and checked only for
     * string types; a CJK character takes two GBK bytes, so with length 4 "ab张" (4 bytes) passes
     * and "ab张三" (6 bytes) does not.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public boolean isNullAble() {
        return nullAble;
    }

    public void setNullAble(boolean nullAble) {
        this.nullAble = nullAble;
    }

    public String getRegex() {
        return regex;
    }

    /**
     * Matched with String.matches, so the pattern must cover the whole value; it is checked only
     * for string types, and a blank pattern turns the check off.
     */
    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAttDateFormat() {
        return attDateFormat;
    }

    /**
     * Handed to DateBaseUtil both for parsing cell text in format and for formatting Date values
     * in parse, so one pattern serves both directions.
     */
    public void setAttDateFormat(String attDateFormat) {
        this.attDateFormat = attDateFormat;
    }

    public int getLocation() {
        return location;
    }

    /**
     * Zero-based column index that ReadExecl passes to Row.getCell; ReadExecl's error text adds
     * one when it reports the column.
     */
    public void setLocation(int location) {
        this.location = location;
    }

    public String getExecFieldName() {
        return execFieldName;
    }

    /**
     * When the bean configuration does not abort on errors, ReadExecl passes each conversion error
     * message to a String-argument setter derived from this name.
     */
    public void setExecFieldName(String execFieldName) {
        this.execFieldName = execFieldName;
    }
    /**
     * 转换成指定的类型，空值时使用默认值，不允许为空且无默认值时抛出异常
     */
	public Object format(String data) throws ExcelException {
        // Mandatory attribute: blank input is an error unless a non-blank default exists, in which
        // case the default stands in for the input.
        if (!nullAble) {
            if (isNull(data) && isNull(this.defualValue)) {
                throw new ExcelException(getAttShowName() + " is not Allow NULL!");
            } else if (isNull(data)) {
                data = this.defualValue;
            }
            // The lookup uses the untrimmed text, so a cell " 1" does not match a key "1"; it is
            // kept as is and only then trimmed to "1".
            data=getStringFromMapping(data);
            // Trimming happens after mapping, so a mapped value with surrounding spaces is trimmed
            // too.
            return checkData(data.trim());
        }

        // Optional attribute: blank input with no usable default yields null; otherwise the same
        // default, mapping and conversion path runs as above.
        if (isNull(data) && isNull(this.defualValue)) {
            return null;
        } else if (isNull(data)) {
            data = this.defualValue;
        }
        data=getStringFromMapping(data);
        return checkData(data.trim());
    }

    /**
     * Blank means null, empty or whitespace only, so a cell holding only spaces is treated as
     * missing.
     */
    private boolean isNull(String str) {
        if (StringUtils.isBlank(str)) {
            return true;
        }
        return false;
    }

    /**
     * Converts already trimmed text to the configured type, wrapping any parse failure in an
     * ExcelException that names attShowName and the offending value.
     */
    private Object checkData(String dataString) throws ExcelException {
        if (isNull(dataString)) {
            return null;
        }

        // 基础类型判断
        BasicDataClassEnum zenum = this.getClass(this.dataType);
        // String values get the length check first and the regex second, so when overLength is set
        // the regex is applied to the truncated text.
        if (BasicDataClassEnum.isString(zenum)) {
            int dataString_length = 0;
            try {
                // Byte length is counted in GBK; the platform default charset is used only if GBK
                // is unavailable.
                dataString_length = dataString.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                dataString_length = dataString.getBytes().length;
            }
            if (dataString_length > this.length) {
                if (overLength) {//允许超过对应数据的长度
                    dataString = cutToLength(dataString);
                } else {
                    throw new ExcelException(this.attShowName + "'s lenght is over " + this.length + ". Value is " + dataString);
                }
            }
            if (!isNull(this.regex)) {
                if (!dataString.matches(this.regex)) {
                    throw new ExcelException(this.attShowName + " is not accord with Regex: " + this.comment + ". Value is " + dataString);
                }
            }
            return dataString;
        } else if (BasicDataClassEnum.isDate(zenum)) {
            try {
                // Any exception from DateBaseUtil.parse, such as for text that does not fit
                // attDateFormat, becomes an ExcelException.
                return DateBaseUtil.parse(dataString, this.attDateFormat);
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not rigth Date format String. Format attDateFormat. But Value is " + dataString);
            }
        } else if (BasicDataClassEnum.isLong(zenum)) {
            try {
                // All numeric kinds go through Double first, so decimal and exponent text is
                // accepted and then narrowed: "1e3" gives 1000.
                return this.getDouble(dataString).longValue();
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not Long value. Value is " + dataString);
            }
        } else if (BasicDataClassEnum.isInt(zenum)) {
            try {
                // Narrowing truncates toward zero: "3.9" becomes 3 and "-3.9" becomes -3, and a
                // cell read as "12.0" becomes 12.
                return this.getDouble(dataString).intValue();
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not Integer value. Value is " + dataString);
            }
        } else if (BasicDataClassEnum.isDouble(zenum)) {
            try {
                return this.getDouble(dataString);
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not Double value. Value is " + dataString);
            }
        } else if (BasicDataClassEnum.isFloat(zenum)) {
            try {
                return this.getDouble(dataString).floatValue();
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not Float value. Value is " + dataString);
            }
        } else if (BasicDataClassEnum.isShort(zenum)) {
            try {
                // shortValue narrows like a cast, so out-of-range text wraps instead of failing:
                // "70000" gives 4464 (70000 - 65536).
                return this.getDouble(dataString).shortValue();
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not Short value. Value is " + dataString);
            }
        } else if (BasicDataClassEnum.isBoolean(zenum)) {
            try {
                // Boolean.valueOf never throws: only "true" in any letter case gives true, and
                // every other text gives false.
                return Boolean.valueOf(dataString);
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not Boolean value. Value is " + dataString);
            }
        } else if (BasicDataClassEnum.isByte(zenum)) {
            try {
                // Same narrowing as a cast: "300" gives 44 because 300 - 256 = 44.
                return this.getDouble(dataString).byteValue();
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not Byte value. Value is " + dataString);
            }
        } else if (BasicDataClassEnum.isChar(zenum)) {
            try {
                // Only the first character is kept, so "abc" gives 'a'; the text is never empty
                // here because blank input was handled in format.
                return dataString.charAt(0);
            } catch (Exception e) {
                throw new ExcelException(this.attShowName + " is not Byte value. Value is " + dataString);
            }
        } else {
            throw new ExcelException(this.attShowName + "'s type is not sustain. Type is " + this.dataType);
        }
    }

    /**
     * 按配置的类型将对象转换为字符串，null返回空串
     *
     * @throws ExcelException 对象类型与配置不符或校验失败时抛出
     */
    public String parse(Object object) throws ExcelException {
        // Reverse of format for writing: null becomes an empty string, and defualValue and
        // mappingValue play no part.
        if (object == null) {
            return "";
        }
        // 基础类型判断
        BasicDataClassEnum zenum = this.getClass(this.dataType);
        String dataString = null;
        // String values pass the same GBK byte-length, truncation and regex rules as in format.
        if (BasicDataClassEnum.isString(zenum)) {
            if (object instanceof String) {
                dataString = (String) object;
                // 文本内容超出部分处理
                int dataString_length = 0;
                try {
                    dataString_length = dataString.getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    dataString_length = dataString.getBytes().length;
                }
                if (dataString_length > this.length) {
                    if (overLength) {//允许超过对应数据的长度
                        dataString = cutToLength(dataString);
                    } else {
                        throw new ExcelException(this.attShowName + "'s lenght is over " + this.length + ". Value is " + dataString);
                    }
                }
                if (!isNull(this.regex)) {
                    if (!dataString.matches(this.regex)) {
                        throw new ExcelException(this.attShowName + " is not accord with Regex: " + this.comment + ". Value is " + dataString);
                    }
                }
            } else {
                throw new ExcelException(this.attShowName + " value is not String type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isDate(zenum)) {
            if (object instanceof Date) {
                Date date = (Date) object;
                // The same attDateFormat used for reading is used to format the date.
                dataString = DateBaseUtil.format(date, this.attDateFormat);
            } else {
                throw new ExcelException(this.attShowName + " value is not Date type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isLong(zenum)) {
            // Each non-string branch accepts only the matching wrapper class and converts by
            // string concatenation; an Integer type given a Long value throws instead of
            // converting.
            if (object instanceof Long) {
                Long value = (Long) object;
                dataString = value + "";
            } else {
                throw new ExcelException(this.attShowName + " value is not Long type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isInt(zenum)) {
            if (object instanceof Integer) {
                Integer value = (Integer) object;
                dataString = value + "";
            } else {
                throw new ExcelException(this.attShowName + " value is not Integer type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isDouble(zenum)) {
            if (object instanceof Double) {
                Double value = (Double) object;
                // Concatenation uses Double.toString, so 1.0 gives "1.0", and large values come
                // out in exponent form such as "1.0E10".
                dataString = value + "";
            } else {
                throw new ExcelException(this.attShowName + " value is not Double type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isFloat(zenum)) {
            if (object instanceof Float) {
                Float value = (Float) object;
                dataString = value + "";
            } else {
                throw new ExcelException(this.attShowName + " value is not Float type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isShort(zenum)) {
            if (object instanceof Short) {
                Short value = (Short) object;
                dataString = value + "";
            } else {
                throw new ExcelException(this.attShowName + " value is not Short type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isBoolean(zenum)) {
            if (object instanceof Boolean) {
                Boolean value = (Boolean) object;
                dataString = value + "";
            } else {
                throw new ExcelException(this.attShowName + " value is not Boolean type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isByte(zenum)) {
            if (object instanceof Byte) {
                Byte value = (Byte) object;
                dataString = value + "";
            } else {
                throw new ExcelException(this.attShowName + " value is not Byte type. Value is type is " + object.getClass());
            }
        } else if (BasicDataClassEnum.isChar(zenum)) {
            if (object instanceof Character) {
                Character value = (Character) object;
                dataString = value + "";
            } else {
                throw new ExcelException(this.attShowName + " value is not Character type. Value is type is " + object.getClass());
            }
        } else {
            throw new ExcelException(this.attShowName + "'s type is not sustain. Type is " + this.dataType);
        }
        return dataString;
    }


    protected static final String DATE = "Date";
    protected static final String NUMBER = "Number";
    protected static final String STRING = "String";
    protected static final String LONG = "Long";
    protected static final String INTEGER = "Integer";
    protected static final String DOUBLE = "Double";
    protected static final String FLOAT = "Float";
    protected static final String CHARACTER = "Character";
    protected static final String BYTE = "Byte";
    protected static final String BOOLEAN = "Boolean";
    protected static final String SHORT = "Short";

    /**
     * Overloads Object.getClass with a String parameter; calls such as
     * this.getClass(this.dataType) resolve here, not to the reflection method.
     */
    private BasicDataClassEnum getClass(String dataType) {
        return BasicDataClassEnum.getDataTypeEnum(dataType);
    }

    /**
     * The longest prefix whose byte count, counted as the length check counts it, is at most
     * length: "张三李" with length 4 gives "张三".
     */
    private String cutToLength(String dataString) {
        // Starts from at most length characters, since each character takes at least one byte, and
        // drops one character at a time until the byte count fits; with length 0 the empty prefix
        // is returned at once.
        for (int end = Math.min(dataString.length(), this.length); ; end--) {
            String cut = dataString.substring(0, end);
            try {
                if (cut.getBytes("GBK").length <= this.length) {
                    return cut;
                }
            } catch (UnsupportedEncodingException e) {
                if (cut.getBytes().length <= this.length) {
                    return cut;
                }
            }
        }
    }

    //将String转为数值
    private Double getDouble(String str) throws Exception {

        // Double.valueOf also accepts surrounding whitespace, exponent forms and "NaN" or
        // "Infinity"; other text throws NumberFormatException, which the callers turn into
        // ExcelException.
        return Double.valueOf(str);
    }

    @Override
    public String toString() {
        // Lists most settings for logging; overLength and columnName are not included.
        StringBuilder builder = new StringBuilder();
        builder.append("AttributeConfig [attName=");
        builder.append(attName);
        builder.append(", attShowName=");
        builder.append(attShowName);
        builder.append(", dataType=");
        builder.append(dataType);
        builder.append(", length=");
        builder.append(length);
        builder.append(", nullAble=");
        builder.append(nullAble);
        builder.append(", regex=");
        builder.append(regex);
        builder.append(", comment=");
        builder.append(comment);
        builder.append(", attDateFormat=");
        builder.append(attDateFormat);
        builder.append(", location=");
        builder.append(location);
        builder.append(", execFieldName=");
        builder.append(execFieldName);
        builder.append(", defualValue=");
        builder.append(defualValue);
        builder.append(", mappingValue=");
        builder.append(mappingValue);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Splits on ';' and each piece on its first '=': "0=A;1=B=C;;x;" gives {0=A, 1=B=C}, and the
     * empty piece and "x" (no '=') are skipped. Keys and values keep their spaces, and a repeated
     * key keeps its last value.
     */
    public Map<String, String> getMapping(String mappingStr) {
        Map<String, String> mapping = new HashMap<String, String>();
        if (!isNull(mappingStr)) {
            int start = 0;
            char c = '\0';
            for (int i = 0; i < mappingStr.length(); i++) {
                c = mappingStr.charAt(i);
                if (';' == c) {
                    addMap(mappingStr.substring(start, i), mapping);
                    start = i + 1;
                }
            }
            // Adds the piece after the last ';', so a trailing ';' is optional.
            if (start < mappingStr.length()) {
                addMap(mappingStr.substring(start), mapping);
            }
        }
        return mapping;
    }

    private String getStringFromMapping(String key) {
        // Looks up the raw text; a missing key or a blank mapped value returns the text itself, so
        // an entry "x=" never changes x.
        String str = this.mappingValue.get(key);
        if (isNull(str)) {
            return key;
        }
        return str;
    }

    private void addMap(String str, Map<String, String> map) {
        if (!isNull(str)) {
            int index = -1;
            // Only the first '=' splits, so values may contain '=', and a piece starting with '='
            // gives an empty key.
            if ((index = str.indexOf("=")) != -1) {
                map.put(str.substring(0, index), str.substring(index + 1));
            }
        }
        return;
    }


    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

}
