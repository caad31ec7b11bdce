// Stand-in for the host IDE's platform: the bean of per-class extension points: forClass="..." implementationClass="...".
package com.intellij.openapi.util;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.KeyedLazyInstance;

public class ClassExtensionPoint<T> extends AbstractExtensionPointBean implements KeyedLazyInstance<T> {
  public String forClass;
  public String implementationClass;
  private T myInstance;

  @Override
  public String getKey() { return forClass; }

  @Override
  public synchronized T getInstance() {
    if (myInstance == null) myInstance = instantiateClass(implementationClass);
    return myInstance;
  }
}
