package com.melrolix.hd.tools.uitl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of the values that the cache clients store as bytes. null stays null both
 * ways, since an empty list pops null.
 */
public class SerializeUtil {

  public static byte[] serialize(Object object) {
    if (object == null) {
      return null;
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(object);
      oos.close();
      return out.toByteArray();
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot serialize " + object.getClass(), e);
    }
  }

  public static Object unserialize(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    try {
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
      try {
        return ois.readObject();
      } finally {
        ois.close();
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("cannot unserialize", e);
    }
  }
}
