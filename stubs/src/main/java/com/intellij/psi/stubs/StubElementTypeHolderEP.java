// Stand-in for the host IDE's platform: the bean of stubElementTypeHolder: class="..." names a class whose loading creates stub element types.
package com.intellij.psi.stubs;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.util.KeyedLazyInstance;

public class StubElementTypeHolderEP extends AbstractExtensionPointBean implements KeyedLazyInstance<Class<?>> {
  public String myClass;
  public String externalIdPrefix;
  private Class<?> myHolder;

  @Override
  public String getKey() { return myClass; }

  /** Loads and initializes the holder class, which creates its element types. */
  @Override
  public synchronized Class<?> getInstance() {
    if (myHolder == null) {
      try {
        myHolder = findClass(myClass);
      }
      catch (ClassNotFoundException | LinkageError e) {
        throw new ExtensionsAreaImpl.ExtensionCreationException("cannot load " + myClass + ": " + e, e);
      }
    }
    return myHolder;
  }
}
