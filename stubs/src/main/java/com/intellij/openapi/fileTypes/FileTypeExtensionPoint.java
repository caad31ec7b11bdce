// Stand-in for the host IDE's platform: the bean of an extension registered for a file type.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.KeyedLazyInstance;

public class FileTypeExtensionPoint<T> extends AbstractExtensionPointBean implements KeyedLazyInstance<T> {
  public String filetype;
  public String implementationClass;
  private T myInstance;

  @Override
  public String getKey() { return filetype; }

  @Override
  public synchronized T getInstance() {
    if (myInstance == null) myInstance = instantiateClass(implementationClass);
    return myInstance;
  }
}
