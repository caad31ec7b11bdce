// Stand-in for the host IDE's platform: asks the keyed beans of a key for their instances; a bean that cannot make its instance is logged
// once and left out.
package com.intellij.lang;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.KeyedLazyInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class KeyedLazyInstances {
  private static final Logger LOG = Logger.getInstance(KeyedLazyInstances.class);
  private static final Set<Object> ourFailed = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  private KeyedLazyInstances() { }

  /** The instances of the beans (of the point) whose key is the key, in order. */
  @SuppressWarnings("unchecked")
  public static <T> List<T> forKey(List<?> beans, String key, String pointName) {
    List<T> result = new ArrayList<>();
    for (Object bean : beans) {
      if (bean instanceof KeyedLazyInstance && key.equals(((KeyedLazyInstance<?>)bean).getKey())) {
        T instance = instance((KeyedLazyInstance<T>)bean, pointName);
        if (instance != null) result.add(instance);
      }
    }
    return result;
  }

  private static <T> T instance(KeyedLazyInstance<T> bean, String pointName) {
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
