/*
 * Builds `LinkConfigBean` connection settings from the `link-third-party` properties for an
 * optional prefix plus `http_` or `https_`. The static getters build that key and pass it to
 * `get`, inherited from `AbstractFactory`, on the single instance; `init` builds a bean for one
 * key. `init` reads settings in order: `useHttp` gates every certificate and trust setting,
 * `useCert` gates the key-store values, and `useTrust` gates the trust-store values, while the two
 * timeouts are always read.
 */
package com.melrolix.hd.tools.net.https;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.net.https.bean.LinkConfigBean;
import com.melrolix.hd.tools.uitl.AbstractFactory;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkConfigFactory extends AbstractFactory<String,LinkConfigBean> {
    private static final String LINK = "link-third-party";
    public static final String JKS = "jks";
    public static final String PKCS12 = "pkcs12";
    private static final Logger logger =  LoggerFactory.getLogger(LinkConfigFactory.class);
    /**
     * Created once in the static initializer, so the static getters can always call `client`.
     */
    private static volatile LinkConfigFactory client;
    static{
        if(client == null){
            client = new LinkConfigFactory();
        }
    }
    private LinkConfigFactory() {

    }
    public static LinkConfigBean getHttpsConfigBean(){
        return getHttpsConfigBean("");
    }

    public static LinkConfigBean getHttpsConfigBean(String head){
        // For example, a head of `pay` gives the key `pay_https_`, and a blank head gives
        // `https_`.
        head = StringUtils.isBlank(head) ? "" : head+"_";
        return client.get(head+"https_");
    }
    public static LinkConfigBean getHttpConfigBean(){
        return getHttpConfigBean("");
    }
    public static LinkConfigBean getHttpConfigBean(String head){
        head = StringUtils.isBlank(head) ? "" : head+"_";
        return client.get(head+"http_");
    }

    @Override
    protected LinkConfigBean init(String head) {
        // True when the key contains `https_`. Under an `http_` key, certificate and trust values
        // may still be read, but they are never stored or required, because each setter and each
        // throw also checks this flag.
        boolean https = StringUtils.indexOf(head,"https_") > -1;
        LinkConfigBean bean = new LinkConfigBean();
        try {
            // `Boolean.valueOf` gives false for null or any text other than a case-insensitive
            // `true`; for example, it reads the property `pay_https_useHttp`.
            boolean _useHttps = Boolean.valueOf(getValue(head+ "useHttp"));
            // Only true is ever written, so a false or missing value leaves the bean's own default
            // in place.
            if(_useHttps){
                bean.setUseHttps(_useHttps);
            }
        } catch (Exception e) {
            logger.warn(head+"useHttp is properties error, Use defual value. Please check link-third-party.properties and "+
                                "system.properties");
        }
        // Certificate and trust settings are read only when `useHttps` ended up true.
        if(bean.isUseHttps()){
            try {
                boolean _useCert = Boolean.valueOf(getValue(head+ "useCert"));
                if(_useCert){
                    bean.setUseCert(_useCert);
                }
            } catch (Exception e) {
                logger.warn(head+"useCert is properties error, Use defual value. Please check link-third-party.properties and "+
                                    "system.properties");
            }
            if(bean.isUseCert()){
                String _manage =  getValue(head+ "jdkToKeyManager");
                if(StringUtils.isNotBlank(_manage) && https) bean.setJdkToKeyManager(_manage);

                String _keysType = getValue(head+ "keysType");
                if(StringUtils.isNotBlank(_keysType) && https) bean.setKeysType(_keysType);

                String _certPath = getValue(head+ "certPath");
                // A missing `certPath` or `certPwd` under an https key throws out of `init`,
                // because these throws are not inside a try block.
                if(StringUtils.isBlank(_certPath) && https){
                    throw new IllegalArgumentException(head+"certPath is not properties. Please check link-third-party.properties and "+
                                                               "system.properties");
                }
                if(StringUtils.isNotBlank(_certPath) && https) bean.setCertPath(_certPath);

                String _certPwd = getValue(head+ "certPwd");
                if(StringUtils.isBlank(_certPwd) && https){
                    throw new IllegalArgumentException(head+"certPwd is not properties. Please check link-third-party.properties and "+
                                                               "system.properties");
                }
                if(StringUtils.isNotBlank(_certPwd) && https) bean.setCertPwd(_certPwd);
            }
            try {
                boolean _useTrust = Boolean.valueOf(getValue(head+ "useTrust"));
                if(_useTrust) bean.setUseTrust(_useTrust);
            } catch (Exception e) {
                logger.warn(head+"useTrust is properties error, Use defual value. Please check link-third-party.properties and "+
                                    "system.properties");
            }
            // All three trust settings (`trustType`, `trustCertPath`, `trustCertPwd`) are required
            // once `useTrust` is on for an https key; any blank one throws.
            if(bean.isUseTrust()){
                String _trustType =  getValue(head+ "trustType");
                if(StringUtils.isBlank(_trustType) && https){
                    throw new IllegalArgumentException(head+"trustType is not properties. Please check link-third-party.properties and "+
                                               "system.properties");
                }
                if(StringUtils.isNotBlank(_trustType) && https) bean.setTrustType(_trustType);

                String _trustCertPath = getValue(head+ "trustCertPath");
                if(StringUtils.isBlank(_trustCertPath) && https){
                    throw new IllegalArgumentException(head+"trustCertPath is not properties. Please check link-third-party.properties and "+
                                               "system.properties");
                }
                if(StringUtils.isNotBlank(_trustCertPath) && https) bean.setTrustCertPath(_trustCertPath);
                String _trustCertPwd = getValue(head+ "trustCertPwd");
                if(StringUtils.isBlank(_trustCertPwd) && https){
                    throw new IllegalArgumentException(head+"trustCertPwd is not properties. Please check link-third-party.properties and "+
                                               "system.properties");
                }
                if(StringUtils.isNotBlank(_trustCertPwd) && https) bean.setTrustCertPwd(_trustCertPwd);
            }
        }
        // Timeouts are read for both http and https keys; for example, `5000` sets 5000, while
        // `5s` fails `Integer.valueOf`, is logged, and leaves the default.
        String _connectTimeout =  getValue(head+ "connectTimeout");
        if(StringUtils.isNotBlank(_connectTimeout)){
            try {
                bean.setConnectTimeout(Integer.valueOf(_connectTimeout));
            } catch (Exception e) {
                logger.warn(head+"connectTimeout is properties error, Use defual value. Please check link-third-party.properties and "+
                                    "system.properties");
            }
        }

        String _readTimeout =  getValue(head+ "readTimeout");
        if(StringUtils.isNotBlank(_readTimeout)){
            try {
                bean.setReadTimeout(Integer.valueOf(_readTimeout));
            } catch (Exception e) {
                logger.warn(head+"readTimeout is properties error, Use defual value. Please check link-third-party.properties and "+
                                    "system.properties");
            }
        }

        return bean;
    }
    private String getValue(String key){
        // `StringUtils.trim` returns null for a null property, so every blank check above treats a
        // missing key as blank.
        return StringUtils.trim(GlobalConfig.getProperty(LINK,key));
    }

}
