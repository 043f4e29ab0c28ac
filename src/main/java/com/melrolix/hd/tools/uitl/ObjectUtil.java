/*
 * Resolves brace expressions against an object graph and offers reflection and conversion helpers.
 * getValueFromObject strips the outer braces, getString resolves any inner {...} parts into text,
 * and getValue walks the resulting dotted path through getObjectValue, which reads maps, lists,
 * arrays, getters or declared fields. Every static entry point that parses goes through the single
 * private instance built in the static initializer, whose delimiter fields drive the scanning.
 */
package com.melrolix.hd.tools.uitl;

import com.melrolix.hd.tools.uitl.operate.Stack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 参变量转换工具类
 * 
 * 1.可以根据 {xxx} 得到变量
 * 2.可以根据 {xxxx{xxx}} 不断里面套表达式得到变量
 * 3.可以根据 {xxx.xxx} 来解析复杂Map,Array,List数据类型,其他对象先用get方法获得Value,
 *           获取不到再用成员变量直接获得Value。
 */
public class ObjectUtil {
	// 表达式左边
	private char LEFT_CHAR = '{';
	// 表达式右边
	private char RIGHT_CHAR = '}';
	// 层次的分隔符号
	private char SPLIT_CHAR = '.';

	// 单例模式
	private static ObjectUtil object = null;
	static {
		if (object == null) {
			if (object == null) {
				object = new ObjectUtil();
			}
		}
	}
  
	private ObjectUtil() {
	}

	/**
	 * 解析字符串
	 * @param instance 解析字符串的参变量对象
	 * @param key 解析的key的关键字
	 * @return 解析后的数值
	 * @throws UtilException 出现例外
	 */
	public static Object getValueFromObject(Object instance, String key)
			throws UtilException {
		// 判断值是否为空
		if (StringUtils.isBlank(key)) {
			// A blank key is rejected before the null instance check, so it throws even when
			// instance is null.
			throw object.exception(" key is null ");
		}

		if (instance == null) {
			return null;
		}
		// 判断是否为表达式
		int length = key.length();
		// Only a key that both starts with '{' and ends with '}' is evaluated; "{user.name}"
		// becomes the path "user.name", while "user.name" is returned unchanged as a String.
		if (length > 1 && key.charAt(0) == object.LEFT_CHAR
				&& key.charAt(length - 1) == object.RIGHT_CHAR) {
			// 去掉{}
			key = key.substring(1, key.length() - 1);
			// 从初始变量中得到表达式结果
			key = object.getString(instance, key);
			// 从变量中得到结果
			return object.getValue(instance, key);
		}
		return key;
	}

	/**
	 * 解析字符串
	 * @param instance 用于解析的参变量对象
	 * @param key 用于解析的key的关键字
	 * @return 解析后得到的值
	 * @throws UtilException 出现例外
	 */
	private String getString(Object instance, String key) throws UtilException {
		// 标志字符
		char c = ' ';
		// 中转的值
		Stack<String> stack = new Stack<String>();
		// 返回值
		String str = null;
		// 是否符号匹配
		boolean isComplete = false;
		int startIndex = 0;
		// Each '{' pushes the text before it, and each '}' resolves the text since the last brace
		// through getValue and pushes the result as a string. isComplete marks a '}' that directly
		// closes a '{'; a '}' right after another '}' instead pops the last resolved value,
		// prefixes it to the text since, and resolves that combination again, so a nested brace
		// looks up a path built from an inner value.
		for (int i = 0; i < key.length() && startIndex < key.length(); i++) {
			// 获取当前值
			c = key.charAt(i);
			if (c == LEFT_CHAR) {
				stack.push(key.substring(startIndex, i));
				startIndex = i + 1;
				isComplete = true;
			} else if (c == RIGHT_CHAR) {
				str = key.substring(startIndex, i);
				if (isComplete) {
					stack.push(object2String(getValue(instance, str)));
				} else {
					str = stack.pop() + str;
					stack.push(object2String(getValue(instance, str)));
				}
				startIndex = i + 1;
				isComplete = false;
			}

		}
		// Text after the last brace is appended after the joined stack contents, e.g. "c" in
		// "a{b}c"; a key with no braces comes back as is.
		if (startIndex >= key.length()) {
			return stack2String(stack);
		} else {
			str = key.substring(startIndex);
			if (stack.isEmpty()) {
				return str;
			} else {
				return stack2String(stack) + str;
			}
		}
	}

	/**
	 * 得到值
	 * @param instance 初始化对象
	 * @param key 解析需要的关键字
	 * @return 得到的结果的值
	 * @throws UtilException 出现例外
	 */
	private Object getValue(Object instance, String key) throws UtilException {
		// 根据.切割
		String keys[] = StringUtils.split(key, SPLIT_CHAR);
		// StringUtils.split drops empty segments, so "a..b" reads a then b; a null at any step
		// stops the walk and returns null.
		Object ins = instance;
		// 取得对象每个值
		for (String k : keys) {
			ins = getObjectValue(ins, k);
			if (ins == null) {
				break;
			}
		}
		return ins;
	}

	private Object getObjectValue(Object ins, String key) throws UtilException {
		// 用于返回的要得到的值
		Object value = null;
		// 判断是否为空
		if (ins == null) {
			return null;
		}
		if (ins instanceof Map) {
			// 如果是Map的类
			Map<Object, Object> map = (Map<Object, Object>) ins;
			value = map.get(key);
			if (value == null) {
				// Only when the plain string key gives null is a KeyBean built from the key and 0L
				// tried.
				KeyBean k = new KeyBean(key, 0L);
				value = map.get(k);
			}
		} else if (ins instanceof List) {
			// 如果是List的类
			List<Object> list = (List<Object>) ins;
			int index = -1;
			try {
				// A non-integer key leaves index at -1, so "x" throws the same exception as an
				// out-of-range index.
				index = Integer.valueOf(key);
			} catch (Exception e) {
			}
			if (index >= 0 && index < list.size()) {
				value = list.get(index);
			} else {
				throw new UtilException("Object " + ins.getClass()
						+ " is not have " + key + " Value.");
			}
		} else if (ins instanceof Object[]) {
			// 如果是Array数组
			Object[] array = (Object[]) ins;
			int index = -1;
			try {
				// Same index rule as for lists; key "3" on a three-element array throws.
				index = Integer.valueOf(key);
			} catch (Exception e) {
			}
			if (index >= 0 && index < array.length) {
				value = array[index];
			} else {
				throw new UtilException("Object " + ins.getClass()
						+ " is not have " + key + " Value.");
			}
		} else {
			// 其他情况使用反射嗅探
			// 得到Class
			Class<?> clazz = ins.getClass();
				// getMethod finds only public methods, inherited ones included; any failure is
				// swallowed and leaves value null.
				try {
					// 得到get方法
					Method method = clazz.getMethod(object
							.getGetMethodName(key));
					if (method != null) {
						value = method.invoke(ins);
					}
				} catch (Exception e) {
				}

				// 如果用get方法得到不了
				if (value == null) {
					// Also runs when the getter returned null; getDeclaredField sees only fields
					// declared on the object's own class, and setAccessible lets private ones be
					// read.
					try {
						Field field = clazz.getDeclaredField(key);
						if (field != null) {
							// 设置访问权限
							field.setAccessible(true);
							// 获得值
							value = field.get(ins);
						}
					} catch (Exception e) {
					}
				}
		}
		return value;
	}

	/**
	 * 根据属性名字得到get方法
	 * @param fieldName 要得到get方法的属性名
	 * @return Get方法的名字
	 */
	public static String getGetMethodName(String fieldName) {
		return object.getMethodName(fieldName, "get");
	}

	/**
	 * 根据属性名字得到对应的方法名字
	 * @param fieldName 属性名字
	 * @param prefix 方法的头 get set
	 * @return 方法的名字
	 */
	private String getMethodName(String fieldName, String prefix) {
		// The first letter is capitalised unless the second is already uppercase: "name" gives
		// "getName", "x" gives "getX", "uRL" gives "getuRL".
		char[] array = fieldName.toCharArray();
		if (array.length > 1) {
			if (array[1] < 'A' || array[1] > 'Z') {
				array[0] = Character.toUpperCase(array[0]);
			}
		} else {
			array[0] = Character.toUpperCase(array[0]);
		}
		return prefix + new String(array);
	}

	/**
	 * 根据类型得到相应的值
	 * @param field 变量
	 * @param clazz 转换的类型
	 * @param nullable 是否返回默认值
	 * @return 根据类型转化后得到的结果
	 */
	public static Object parseValue(String field, Class<?> clazz,
			boolean nullable) {
		// With nullable true the text is ignored and a per-type default is returned; otherwise it
		// is parsed, and non-numeric text makes the valueOf calls throw NumberFormatException.
		if (int.class == clazz || Integer.class == clazz) {
			if (nullable) {
				return 0;
			} else {
				return Integer.valueOf(field);
			}
		} else if (long.class == clazz || Long.class == clazz) {
			if (nullable) {
				return 0L;
			} else {
				return Long.valueOf(field);
			}
		} else if (float.class == clazz || Float.class == clazz) {
			if (nullable) {
				return 0F;
			} else {
				return Float.valueOf(field);
			}
		} else if (double.class == clazz || Double.class == clazz) {
			if (nullable) {
				return 0D;
			} else {
				return Double.valueOf(field);
			}
		} else if (short.class == clazz || Short.class == clazz) {
			if (nullable) {
				return (short) 0;
			} else {
				return Short.valueOf(field);
			}
		} else if (boolean.class == clazz || Boolean.class == clazz) {
			if (nullable) {
				return false;
			} else {
				return Boolean.valueOf(field);
			}
		} else if (char.class == clazz || Character.class == clazz) {
			if (nullable) {
				return '0';
			} else {
				return field.charAt(0);
			}
		} else if (byte.class == clazz || Byte.class == clazz) {
			if (nullable) {
				return (byte) 0;
			} else {
				return Byte.valueOf(field);
			}
		} else if (String.class == clazz) {
			if (nullable) {
				return null;
			} else {
				return field;
			}
		} else if (Date.class == clazz) {
			if (nullable) {
				// The Date and Calendar defaults are one second before now; parsed text is read as
				// epoch milliseconds.
				return new Date(System.currentTimeMillis() - 1000);
			} else {
				return new java.util.Date(Long.valueOf(field));
			}
		} else if (Calendar.class == clazz) {
			if (nullable) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new java.util.Date(System.currentTimeMillis() - 1000));
				return cal;
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new java.util.Date(Long.valueOf(field)));
				return cal;
			}
		} else {
			return null;
		}
	}

	/**
	 * 根据属性名字得到set方法
	 * @param fieldName 要得到set方法的属性名字
	 * @return set方法的名字
	 */
	public static String getSetMethodName(String fieldName) {
		return object.getMethodName(fieldName, "set");
	}

	/**
	 * 抛出例外
	 * @param errMessage 错误信息
	 * @return 抛出错误信息
	 */
	private UtilException exception(String errMessage) {
		return new UtilException("In the Class ObjectValue " + errMessage);
	}

	/**
	 * 合并堆栈的字符串
	 * @param stack 堆栈
	 * @return 合并并且转化后的完整字符串
	 */
	private String stack2String(Stack<String> stack) {
		StringBuffer buffer = new StringBuffer();
		// convert() runs before the pops that concatenate the entries, and the stack is left
		// empty.
		stack.convert();
		while (!stack.isEmpty()) {
			buffer.append(stack.pop());
		}
		return buffer.toString();
	}

	/**
	 * 转换数据到String类型
	 * @param instance 转换类
	 * @return 转换后String类型的数据
	 */
	public static String object2String(Object instance) {
		if (instance == null) {
			return "";
		}
		return instance.toString();
	}

	/**
	 * 用于比较数值是否相等
	 * @param obj1 比较的数1
	 * @param obj2 比较的数2
	 * @return 是否相等
	 */
	public static boolean equal(Object obj1, Object obj2) {
		// Compares toString forms ignoring case, so equal(1, "1") and equal("ABC", "abc") are
		// true; null or blank on either side gives false, even for two empty strings.
		boolean isEqual = false;
		if (obj1 != null && obj2 != null) {
			String s1 = obj1.toString();
			String s2 = obj2.toString();
			if(!StringUtils.isBlank(s1) && !StringUtils.isBlank(s2)){
				isEqual = s1.equalsIgnoreCase(s2);
			}
		}
		return isEqual;
	}
	
	/**
	 * 根据字段名称设置字段的值
	 * @param object 需要设置的对象
	 * @param fieldName 字段名称
	 * @param value 要设置的值
	 * @throws Exception 抛出例外
	 */
	public static void setValueByField(Object object , String fieldName , Object value) throws Exception{
		Class<?> clazz = object.getClass();
		// getDeclaredField throws NoSuchFieldException for a field not declared on this class, and
		// the setter must be public and take exactly the field's type, e.g. setAge(int) for an int
		// age.
		Field field = clazz.getDeclaredField(fieldName);
		if(field != null){
			Method method = clazz.getMethod(getSetMethodName(fieldName) , field.getType());
			if(method == null){
				throw new Exception(" not have setter Method. ");
			}
			method.invoke(object, value);
		}
	}
	
	/**
	 * 根据字段名得到对应的值
	 * @param object 需要的到值的对象
	 * @param fieldName 属性名
	 * @return 属性名对应的值
	 * @throws Exception 系统例外
	 */
	public static Object getValueByField(Object object , String fieldName) throws Exception{
		// Reads a single level with the same map, list, array, getter and field rules as one path
		// segment; dots are not split here.
		return ObjectUtil.object.getObjectValue(object, fieldName);
	}
}
