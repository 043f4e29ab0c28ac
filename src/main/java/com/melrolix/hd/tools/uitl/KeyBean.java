/*
 * Pairs a string key with a Long index. equals and hashCode use only the key, while compareTo
 * orders by index, so sorting and hash lookups look at different fields.
 */
package com.melrolix.hd.tools.uitl;

public class KeyBean implements Comparable{
  
  private final Long index;
  private final String key;
  
  public KeyBean( String key, Long index ) {
    this.index = index;
    this.key = key;
  }

  public Long getIndex() {
    return index;
  }
  
  public String getKey() {
    return key;
  }

  /**
   * Orders by index ascending. If the other index is null the result is 1 (0 when both are null);
   * otherwise a null own index gives -1. Non-KeyBean arguments compare as 0.
   */
  @Override
  public int compareTo(Object o) {
    KeyBean keyBean = null;
    if(o instanceof KeyBean){
      keyBean = (KeyBean) o;
      if(keyBean.index == null ){
        return this.index == null ? 0 : 1;
      } else if(this.index == null ){
        return -1;
      } else if(keyBean.index > this.index ){
        return -1;
      } else if(keyBean.index.longValue() == this.index.longValue() ){
        return 0;
      } else {
        return 1;
      }
    }
    return 0;
  }
  
  @Override
  public String toString() {
    return this.key;
  }
  
  @Override
  public int hashCode() {
    // Null keys hash to 0, so hashCode never throws.
    if(key == null){
      return 0;
    }
    return key.hashCode();
  }
  
  @Override
  public boolean equals(Object obj) {
    if(obj == null){
      return false;
    }
    if(obj instanceof KeyBean){
      KeyBean bean = (KeyBean)obj;
      if(key == null){
        return false;
      } else{
        return key.equals(bean.key);
      }
    }else{
      return false;
    }
  }
}
