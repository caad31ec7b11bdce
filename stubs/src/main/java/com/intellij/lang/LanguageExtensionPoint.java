// Stand-in for the host IDE's platform: the bean of per-language extension points: language="ID" implementationClass="...".
package com.intellij.lang;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.KeyedLazyInstance;

public class LanguageExtensionPoint<T> extends AbstractExtensionPointBean implements KeyedLazyInstance<T> {
  public String language;
  public String implementationClass;
  private T myInstance;

  public LanguageExtensionPoint() { }

  public LanguageExtensionPoint(String language, T instance) {
    this.language = language;
    implementationClass = instance.getClass().getName();
    myInstance = instance;
  }

  @Override
  public String getKey() { return language; }

  @Override
  public synchronized T getInstance() {
    if (myInstance == null) myInstance = instantiateClass(implementationClass);
    return myInstance;
  }
}
