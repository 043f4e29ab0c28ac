/*
 * Opens a key store file from a path as JKS or PKCS12 and loads it with the given password. Any
 * failure, such as a missing file, a wrong password or a bad format, is rethrown as an unchecked
 * KeyStoreRuntimeException naming the path.
 */
package com.melrolix.hd.tools.net.https.bean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Loads a key store file of a given type.
 */
public class MyKeyStoreUtil {

    public enum KeyStoreType {
        JKS, PKCS12
    }

    public static KeyStore loadKeyStore(KeyStoreType type, String path, char[] password)
    {
        try
        {
            // type.name() gives exactly "JKS" or "PKCS12", the type names that
            // KeyStore.getInstance accepts.
            KeyStore ks = KeyStore.getInstance(type.name());
            InputStream in = new FileInputStream(path);
            try
            {
                ks.load(in, password);
            }
            finally
            {
                // Sits in finally so the file handle is released even when load throws.
                in.close();
            }
            return ks;
        }
        catch (Exception e)
        {
            throw new KeyStoreRuntimeException("cannot load key store " + path, e);
        }
    }

    public static class KeyStoreRuntimeException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public KeyStoreRuntimeException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }
}
