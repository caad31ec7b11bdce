// Stand-in for the host IDE's platform: the bean of extension points keyed by a string: key="..." implementationClass="...".
package com.intellij.openapi.util;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.KeyedLazyInstance;

public class KeyedLazyInstanceEP<T> extends AbstractExtensionPointBean implements KeyedLazyInstance<T> {
  public String key;
  public String implementationClass;
  private T myInstance;

  @Override
  public String getKey() { return key; }

  @Override
  public synchronized T getInstance() {
    if (myInstance == null) myInstance = instantiateClass(implementationClass);
    return myInstance;
  }
}
