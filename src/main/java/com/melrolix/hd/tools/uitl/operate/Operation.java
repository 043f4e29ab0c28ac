/*
 * Evaluates infix expression strings using pluggable operator beans. On first use, one shared
 * instance loads the operator classes of this package, keys each by its operator text, and records
 * the longest operator length. To evaluate an expression, it removes unescaped whitespace and
 * splits the text into operands and operators by longest match. The tokens are then rearranged
 * into postfix order on an operator stack seeded with "(", using each bean's in- and
 * out-priorities. Finally the postfix tokens are evaluated on a value stack, where operands become
 * numbers, strings or values read from a supplied object.
 */
package com.melrolix.hd.tools.uitl.operate;

import com.melrolix.hd.tools.uitl.ObjectUtil;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Operation {

	private static final Logger	logger	= LoggerFactory
	.getLogger(Operation.class);
	/** 运算符 */
	private Map<String, IOperationBean> operMap = new HashMap<String, IOperationBean>();
	/** 单例操作类 */
	private static volatile Operation operation = null;
	/** 转义符 */
	private char escape = '\\';
	/** 运算符最大长度 */
	private int maxLength;

	protected Operation(){
	}
	
	/**
	 * Synchronized, so init runs once and other callers wait until the map is filled; every later
	 * call returns the same instance.
	 */
	public static synchronized	Operation	newInstance(){
		if(operation == null){
			operation = new Operation();
			operation.init();
		}
		return operation;
	}

	/**
	 * 初始化所有运算符操作
	 * 
	 */
	protected	void	init() {
		List<Class> classList = findSonClass();
		IOperationBean ib = null;
		int size = 0;
		for (Class zlass : classList) {
			// Only classes whose modifier bits are all zero are instantiated: package-private,
			// non-abstract, non-final classes such as OrOperationBean. Public types such as
			// Operation and Stack, and interfaces, are skipped even though the folder scan lists
			// them.
			if (zlass.getModifiers() == 0) {
				try {
					ib = (IOperationBean) zlass.newInstance();
					operMap.put(ib.getOperStr(), ib);
					size = ib.getOperStr().length();
					if (maxLength < size) {
						maxLength = size;
					}
				} catch (Exception e) {
					// A class that cannot be created or cast is logged and skipped; the other
					// operators still load.
					logger.warn("---- init Operation ----", e);
				}
			}
		}
	}

	/**
	 * 找到Operaiton的子类
	 * 
	 * @return List<Class> 子运算符类集合
	 */
	private List<Class> findSonClass() {
		List<Class> list = new ArrayList<Class>();
		try {
			// Resolves the folder holding IOperationBean's package; if it is a directory, each
			// file in it is turned into a class name.
			URL url = IOperationBean.class.getResource("").toURI().toURL();
			File file = new File(URLDecoder.decode(url.getFile(), "UTF-8"));
			Package pa = IOperationBean.class.getPackage();
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					// Names are cut at the first dot, so "OrOperationBean.class" loads
					// com.melrolix.hd.tools.uitl.operate.OrOperationBean.
					list.add(Class.forName(pa.getName() + "." + subStr(f.getName())));
				}
			}
			if (list == null || list.isEmpty()) {
				list = initClass();
			}
		} catch (Exception e) {
			logger.error("", e);
			// The package could not be listed (no folder entry, or a file that does not load): the
			// fixed list is added to what was found.
			try {
				// Classes already listed may be added a second time; init keys them by operator
				// text, so a duplicate only replaces the earlier instance.
				list.addAll(initClass());
			} catch (ClassNotFoundException ce) {
				logger.error("", ce);
			}
		}
		return list;
	}
	
	/**
	 * The 21 operator classes named here are the fallback; if any one is missing,
	 * ClassNotFoundException is thrown and none of them are returned.
	 */
	private	List<Class>  initClass() throws ClassNotFoundException{
		List<Class> list = new ArrayList<Class>();
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.AddOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.AndOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.EqualOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.ExceptOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.ExpOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.GreateEqualOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.GreateOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.LeftBracketOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.LessEqualOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.LessOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.MinusOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.ModOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.MultiplyOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.NoEqualOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.NonOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.OrOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.RegOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.RightBracketOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.TakeEmptyOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.TernaryColonOperationBean"));
		list.add(Class.forName("com.melrolix.hd.tools.uitl.operate.TernaryQuestionOperationBean"));
		return	list;
	}

	/**
	 * 处理字符串例如：aaa.class,第一个点后面的都截取掉，因为反射类名不能有点
	 * 
	 * @param str
	 * @return
	 */
	private String subStr(String str) {
		int index = StringUtils.indexOf(str, '.');
		if (index >= 0) {
			return str.substring(0, index);
		}
		// A name with no dot is returned whole.
		return str;
	}

	/**
	 * 获得初始化好的运算符的各种信息
	 * 
	 * @return Map<String,IOperationBean> 运算符相关信息
	 */
	public Map<String, IOperationBean> getMap() {
		// Returns the live map rather than a copy, so changes made through it affect every later
		// parse.
		return operMap;
	}

	/**
	 * 中缀表达式转换为后缀表达式
	 * 
	 * @param expMiddles
	 *            例：1+2
	 */
	private Stack<String> toExpSuffix(String expMiddles) throws Exception {
		String[] exp = operStrToArrays(expMiddles);
		Stack<String> stackStr = new Stack<String>();
		Stack<String> stackOpera = new Stack<String>();
		// This sentinel lies under every real operator, giving doOperation a bottom entry to
		// compare against; the final drain stops when only it remains.
		stackOpera.push("(");
		for (String str : exp) {
			if (isOperation(str)) {
				doOperation(stackStr, stackOpera, str);
			} else {
				stackStr.push(str);
			}
		}
		int num = 1;
		String pop = null;
		// num never changes, so this pops until one entry is left, moving operators to the output
		// and dropping brackets; e.g. with output 1, 2 and "+" still pending, the output becomes
		// 1, 2, +.
		while (num < stackOpera.size()) {
			pop = stackOpera.pop();
			if (!isBracket(pop)) {
				stackStr.push(pop);
			}
		}
		return stackStr;
	}

	/**
	 * 输入参数运算
	 * 
	 * @param expMiddles
	 *            运算公式 例：1+2
	 * @return 运算结果
	 * @throws Exception
	 */
	public Object operation(String expMiddles) throws Exception {
		return operation(expMiddles, null);
	}

	/**
	 * 输入表达式 接收值运算
	 * 
	 * @param expMiddles
	 *            运算表达式 例：status==1
	 * @param value
	 *            接收对象
	 * @throws Exception
	 */
	public Object operation(String expMiddles, Object value) throws Exception {
		try {
			Stack<String> stack = toExpSuffix(expMiddles);
			// The postfix stack has the first token at the bottom; reversing it makes pops return
			// tokens first to last, so [1, 2, +] pops as 1, 2, +.
			stack.convert();
			Stack<Object> sd = new Stack<Object>();
			String s = null;
			while (stack.size() > 0) {
				s = stack.pop();
				if (isOperation(s)) {
					doOperation(sd, s);
				} else {
					sd.push(changerValue(s, value));
				}
			}
			// Leftover values mean not every operand was consumed; this error, like any other, is
			// rewrapped below.
			if(sd.size() > 1){
				throw newOperationException(expMiddles);
			}
			return sd.pop();
		} catch (Exception e) {
			logger.error("---operation hava error---" + expMiddles, e);
			// Every failure, including an EmptyStackException when an operator finds too few
			// values, leaves as an OperationException naming the expression; the original cause is
			// only logged.
			throw newOperationException("---operation hava error---" + expMiddles);
		}
	}

	/**
	 * 值解析发发 核心方法
	 * 
	 * @param str
	 *            要被转换的值
	 * @param value
	 *            接收参数
	 * @return
	 */
	protected Object changerValue(String str, Object value) {
		// 接收参数为Null 这里肯定存入常量值
		if (value == null) {
			return toValue(str);
		}
		// 验证是否是{参数}模式
		int length = str.length();
		// Only a token wrapped in braces, e.g. "{status}", is looked up on the value. The whole
		// token, braces included, goes to ObjectUtil.getValueFromObject, and a failed lookup
		// yields the token text itself.
		if (str.length() > 1 && str.charAt(0) == '{' && str.charAt(length - 1) == '}') {
			try {
				return ObjectUtil.getValueFromObject(value, str);
			} catch (Exception e) {
				return str;
			}
		} else {
			return toValue(str);
		}
	}

	/**
	 * 解析为double value object不抛出解析异常
	 * 
	 * @param str
	 *            要被解析的值
	 * @return value
	 */
	private Object toValue(String str) {
		try {
			// A token containing a dot is tried as a double first, so "0.5" becomes 0.5, while
			// "a.b" fails and stays a string.
			if (StringUtils.indexOf(str, '.') != -1) {
				return Double.valueOf(str);
			} 
			// 防止八进制数据，针对0开头的数据作为字符串处理
			else if (str.startsWith("0") && str.length() > 1) {
				return str;
			} else {
				// E.g. "12" becomes 12L; text such as "true" fails to parse and is returned as a
				// string by the catch.
				return Long.valueOf(str);
			}
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 将中缀表达式不含转义符的字符串解析到栈里
	 * 
	 * @param expMiddle
	 *            中缀表达式
	 * @return Stack<String> 栈
	 */
	private Stack<String> strPar2Stack(String expMiddle) throws Exception {
		String valueStr = null;
		char currentChar = ' ', optChar;
		Stack<String> stack = null;
		int length = expMiddle.length();
		int start = 0;
		StringBuilder value = new StringBuilder(length);
		boolean flag = false;
		stack = new Stack<String>();
		int i = 0;
		while (i < length) {
			currentChar = expMiddle.charAt(i);
			if (escape == currentChar) {
				start++;
				i++;
				optChar = subChar(expMiddle, start);
				if (',' == optChar) {
					flag = true;
					i++;
					start = i;
				}
				if (flag) {
					value.append(optChar);
				} else {
					value.append(escape);
				}
				flag = false;
				if (start >= length) {
					stack.push(value.toString());
					break;
				}
			} else {
				optChar = subChar(expMiddle, start);
				if (',' == optChar) {
					flag = true;
					valueStr = value.toString();
					value = new StringBuilder(length);
					i++;
					start = i;
				}
				if (flag) {
					if (!StringUtils.isBlank(valueStr)) {
						stack.push(valueStr);
					}
					flag = false;
				} else {
					value.append(expMiddle.charAt(i));
					i++;
					start = i;
					if (start >= length) {
						stack.push(value.toString());
						break;
					}
				}
			}
		}
		return stack;
	}

	/**
	 * 取指定位置的字符 越界返回默认字符
	 * 
	 * @param expMiddle
	 *            字符串
	 * @param index
	 *            位置
	 * @param defaultChar
	 *            默认字符
	 * @return
	 */
	private char subChar(String expMiddle, int index, char defaultChar) {
		// An out-of-range index gives defaultChar instead of throwing, so lookahead past the end
		// is harmless.
		if (index >= 0 && index < expMiddle.length()) {
			return expMiddle.charAt(index);
		}
		return defaultChar;
	}

	private char subChar(String expMiddle, int index) {
		return subChar(expMiddle, index, ' ');
	}

	/**
	 * 从栈里取值进行运算并将结果放入栈里
	 * 
	 * @param sd
	 *            后缀表达式
	 * @param opt
	 *            运算符
	 */
	private void doOperation(Stack<Object> sd, String opt) throws Exception {
		IOperationBean ib = operMap.get(opt);
		int num = ib.getOperNum();
		// Zero-operand operators such as "?" and ")" leave the value stack untouched.
		if (num == 0) {
			return;
		}
		Object[] objects = new Object[num];
		// Pops top first, so objects[0] holds the rightmost operand: for a~b, objects[0] is b and
		// objects[1] is a.
		for (int i = 0; i < num; i++) {
			objects[i] = sd.pop();
		}
		sd.push(ib.doOper(objects));
	}
	
	/**
	 * Whitespace characters that removeWhitespace drops unless the escape precedes them.
	 */
	private	char	space = ' ';
	private char			bars_t = '\t';
	private char			bars_f = '\f';
	private char			bars_n = '\n';
	private char			bars_r = '\r';

	/**
	 * 去除空白
	 * 
	 * @param expMiddle
	 * @return
	 * @throws Exception
	 */
	private	String	removeWhitespace(String expMiddle) throws Exception{
		// Null, empty or all-whitespace input is rejected before tokenizing.
		if(StringUtils.isBlank(expMiddle)){
			throw new OperationException("expMiddle String is empty! ");
		}
		StringWriter sw = new StringWriter(expMiddle.length());
		char c = ' ';
		char first = '=';
		for(int i = 0; i<expMiddle.length(); i++){
			c = expMiddle.charAt(i);
			if(escape == c){
				// An escape before whitespace emits only that whitespace and skips it, so "a\ b"
				// becomes "a b". An escape before anything else, or at the end (default '='), is
				// copied, and the next character is handled on its own turn.
				first = subChar(expMiddle, i+1, '=');
				if(first == space || first == bars_t || first == bars_f
					|| first == bars_r || first == bars_n){
					sw.append(first);
					i++;
				}else{
					sw.append(c);
				}
				continue;
			}else{
				if(c == space || c == bars_t || c == bars_f
						|| c == bars_r || c == bars_n){
					continue;
				}else{
					sw.append(c);
				}
			}
		}
		return sw.toString();
	}

	/**
	 * 从栈里取出运算符优先级低的并优先级高的放入后缀表达式栈
	 * 
	 * @param stackStr
	 *            后缀表达式
	 * @param stackOpera
	 *            运算符临时栈
	 * @param opt
	 *            运算符
	 */
	private void doOperation(Stack<String> stackStr, Stack<String> stackOpera,
			String opt) {
		int out = operMap.get(opt).getOutPri();
		String pop = null, otherOpt = null;
		for (;;) {
			otherOpt = stackOpera.peek();
			// Pops while the incoming out-priority is not below the top's in-priority, so lower
			// numbers bind tighter. For a~b||c, "||" (out 12) meets "~" (in 2) and pops it. Equal
			// values, as with "||" after "||", also pop, giving left-to-right grouping.
			if (out < operMap.get(otherOpt).getInPri()) {
				break;
			}
			pop = stackOpera.pop();
			// Only ")" pops a "("; it stops at its matching one, leaving the operators below.
			if (isLeftBracket(pop)) {
				break;
			}
			if (!isBracket(pop)) {
				stackStr.push(pop);
			}
		}
		// ")" is never pushed, so it only cancels its "("; every other operator waits on the
		// stack.
		if (!isRightBracket(opt)) {
			stackOpera.push(opt);
		}
	}

	/**
	 * 判断是否是运算符
	 * 
	 * @param c
	 *            判断符
	 * @return boolean true is 运算符号
	 */
	private boolean isOperation(String c) {
		return operMap.containsKey(c);
	}

	/**
	 * 判断是否是左扩号
	 * 
	 * @param s
	 *            判断符
	 * @return boolean true is 左扩号
	 */
	private boolean isLeftBracket(String s) {
		return "(".equals(s);
	}

	/**
	 * 判断是否是右扩号
	 * 
	 * @param s
	 *            判断符
	 * @return boolean true is 右扩号
	 */
	private boolean isRightBracket(String s) {
		return ")".equals(s);
	}

	/**
	 * 是否是括号
	 * 
	 * @param s
	 * @return
	 */
	private boolean isBracket(String s) {
		if (isLeftBracket(s) || isRightBracket(s)) {
			return true;
		}
		return false;
	}

	/**
	 * 将中缀表达式里的数字和运算符拆开 换分开从而parseX
	 * 
	 * @param str
	 *            中缀表达式
	 * @return String[] 运算符数组
	 */
	private String[] operStrToArrays(String str) throws Exception {
		// Whitespace is stripped first, so only operator matches split tokens.
		String	expMiddle = removeWhitespace(str);
		String optStr = null, valueStr = null;
		Stack<String> stack = null;
		int length = expMiddle.length();
		int start = 0;

		StringBuilder value = new StringBuilder(length);
		boolean flag = false;
		stack = new Stack<String>();
		int i = 0;
		while (i < length) {
			char currentChar = expMiddle.charAt(i);
			if (escape == currentChar) {
				start++;
				i++;
				// If an operator text follows the backslash, it joins the current operand instead
				// of splitting it, so "a\|b" yields the single token "a|b"; otherwise the
				// backslash itself is kept.
				for (int j = maxLength; j > 0; j--) {
					optStr = subString(expMiddle, start, start + j);
					if (isOperation(optStr)) {
						flag = true;
						i = i + j;
						start = i;
						break;
					}
				}
				if (flag) {
					value.append(optStr);
				} else {
					value.append(escape);
				}
				flag = false;
				// When the escape consumes the last characters, the pending operand is flushed
				// here because the loop ends.
				if (start >= length) {
					stack.push(value.toString());
					break;
				}
			} else {
				// Longest match: "a||b" splits as a, ||, b rather than at "|".
				for (int j = maxLength; j > 0; j--) {
					optStr = subString(expMiddle, start, start + j);
					if (isOperation(optStr)) {
						flag = true;
						valueStr = value.toString();
						value = new StringBuilder(length);
						i = i + j;
						start = i;
						break;
					}
				}
				if (!flag) {
					value.append(expMiddle.charAt(i));
					i++;
					start = i;
					if (start >= length) {
						stack.push(value.toString());
						break;
					}
				} else {
					// An operator at the start or right after another operator has an empty
					// pending operand, so only the operator is pushed; "(a" gives (, a.
					if (StringUtils.isBlank(valueStr)) {
						stack.push(optStr);
					} else {
						stack.push(valueStr);
						stack.push(optStr);
					}
					flag = false;
				}
			}
		}
		return stack.toArrays(new String[] {});
	}

	/**
	 * 字符串截取 默认返回""
	 * 
	 * @param str
	 *            字符串
	 * @param beginIndex
	 *            开始位置
	 * @param endIndex
	 *            结束位置
	 * @return
	 */
	private String subString(String str, int beginIndex, int endIndex) {
		// Clamps instead of throwing: for "ab", (1, 4) gives "b" and (3, 5) gives "".
		int size = str.length();
		if (size < beginIndex) {
			return "";
		} else if (size < endIndex) {
			return str.substring(beginIndex);
		} else {
			return str.substring(beginIndex, endIndex);
		}
	}
	
	private	OperationException	newOperationException(String message){
		return new OperationException("expMiddle is not Operation String : " + message);
	}
}
