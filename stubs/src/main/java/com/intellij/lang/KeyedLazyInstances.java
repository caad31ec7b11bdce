// Stand-in for the host IDE's platform: asks a keyed bean for its instance; a bean that cannot make it is logged once and left out.
package com.intellij.lang;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.KeyedLazyInstance;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class KeyedLazyInstances {
  private static final Logger LOG = Logger.getInstance(KeyedLazyInstances.class);
  private static final Set<Object> ourFailed = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  private KeyedLazyInstances() { }

  public static <T> T instance(KeyedLazyInstance<T> bean, String pointName) {
    if (ourFailed.contains(bean)) return null;
    try {
      return bean.getInstance();
    }
    catch (RuntimeException | LinkageError e) {
      ourFailed.add(bean);
      LOG.warn("Extension of " + pointName + " left out: " + e.getMessage());
      return null;
    }
  }
}
