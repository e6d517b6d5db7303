/*
 * Mutable pair of two strings, each null until set; ShareCallback hands one to its result handler.
 */
package com.nortator.share;

public class KeyValue {
  private String key;
  private String value;

  public String getKey() {
    return key;
  }

  public void setKey(String k) {
    this.key = k;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String v) {
    this.value = v;
  }
}
