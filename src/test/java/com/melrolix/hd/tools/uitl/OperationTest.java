/*
 * Evaluates expressions with Operation. The cases are arithmetic with precedence and brackets,
 * comparisons that include membership in a bracketed list, and a ternary using ? and :. They also
 * cover placeholders in braces filled from a map, with | giving a fallback, and a backslash that
 * turns an operator into plain text. The last test loads Operation through a class loader that
 * hides folder resources, so the operators must come from a fixed list.
 */
package com.melrolix.hd.tools.uitl;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.melrolix.hd.tools.uitl.operate.Operation;

// Not in package uitl.operate: Operation lists the classes of the first folder that holds that
// package, and a test folder there would hide the operators.
public class OperationTest {

  @Test
  public void ternaryOnAValueOfTheMap() throws Exception {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("age", 20);
    assertEquals("adult", Operation.newInstance().operation("{age}>=18?adult:minor", map));
    map.put("age", 12);
    assertEquals("minor", Operation.newInstance().operation("{age}>=18?adult:minor", map));
  }

  @Test
  public void rules() throws Exception {
    Operation op = Operation.newInstance();
    // Integer results come back as Long, so the expected values are written 7L and 21L.
    assertEquals(7L, op.operation("1+2*3"));
    assertEquals(21L, op.operation("1+(2+3)*4"));
    assertEquals(7L, op.operation("1+(2)*3"));
    assertEquals(21L, op.operation("(1+2)*(3+4)"));
    assertEquals("no", op.operation("2<1?yes:no"));
    assertEquals(true, op.operation("2==[1,2,3]"));
    assertEquals(false, op.operation("5==[1,2,3]"));
    assertEquals(false, op.operation("1.5==1.2"));
    assertEquals(true, op.operation("1.5<>1"));
    Map<String, Object> map = new HashMap<String, Object>();
    assertEquals("guest", op.operation("{nick}|guest", map));
    map.put("nick", "bob");
    assertEquals("bob", op.operation("{nick}|guest", map));
    // An escaped operator is operand text.
    assertEquals("a:b", op.operation("1==1?a\\:b:c"));
  }

  @Test
  public void operatorsFromTheFixedListWhenThePackageIsNoFolder() throws Exception {
    // As in an archive without folder entries: the operators' package has no resource to list.
    final String pkg = Operation.class.getPackage().getName();
    URL classes = Operation.class.getProtectionDomain().getCodeSource().getLocation();
    ClassLoader loader = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
      public URL getResource(String name) {
        // Returning null for any name that ends in a slash makes the lookup of the package as a
        // folder fail.
        return name.endsWith("/") ? null : super.getResource(name);
      }
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
          Class<?> c = findLoadedClass(name);
          // Classes of Operation's package are defined by this loader rather than its parent, so
          // they run against the resources it hides.
          if (c == null && name.startsWith(pkg)) c = findClass(name);
          return c != null ? c : super.loadClass(name, resolve);
        }
      }
    };
    Class<?> c = loader.loadClass(Operation.class.getName());
    Object op = c.getMethod("newInstance").invoke(null);
    assertEquals(7L, c.getMethod("operation", String.class).invoke(op, "1+2*3"));
  }
}
