/*
 * Loads a key store once at construction and turns it into JSSE key managers on request, using the
 * same password for the store and its keys. Failures surface as the helper's unchecked
 * KeyStoreRuntimeException.
 */
package com.melrolix.hd.tools.net.https.bean;

import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class MyKeyManager {
	private KeyStore ks;
    private char[] password;
    private String jdkKeyManager;

    public MyKeyManager(String keyStore, char[] password, String jdkKeyManager)
    {
    	// Without an explicit type the store is read as JKS.
    	this(MyKeyStoreUtil.KeyStoreType.JKS, keyStore, password, jdkKeyManager);
    }

    public MyKeyManager(MyKeyStoreUtil.KeyStoreType type,String keyStore, char[] password, String jdkKeyManager)
    {
        this.password = password;
        this.jdkKeyManager = jdkKeyManager;
        ks = MyKeyStoreUtil.loadKeyStore(type, keyStore, password);
    }
    public KeyManager[] getKeyManagers()
    {
        try
        {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(jdkKeyManager);
            // An unknown algorithm name or a wrong password fails here and is rethrown unchecked.
            kmf.init(ks, password);
            return kmf.getKeyManagers();
        }
        catch (Exception e)
        {
            throw new MyKeyStoreUtil.KeyStoreRuntimeException("cannot get KeyManagers", e);
        }
    }
}
