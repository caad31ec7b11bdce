// Stand-in for the host IDE's platform: per-class extensions: those registered for the class, its superclasses or its interfaces.
package com.intellij.openapi.util;

import com.intellij.lang.KeyedLazyInstances;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClassExtension<T> {
  private final ExtensionPointName<Object> myEpName;

  public ClassExtension(String epName) { myEpName = ExtensionPointName.create(epName); }

  public T forClass(Class<?> c) {
    List<T> all = forKey(c);
    return all.isEmpty() ? null : all.get(0);
  }

  /** The extensions for the class and then for its supertypes, nearest first. */
  public List<T> forKey(Class<?> c) {
    Set<String> names = new LinkedHashSet<>();
    collect(c, names);
    List<T> result = new ArrayList<>();
    List<Object> beans = myEpName.getExtensionList();
    for (String name : names) result.addAll(KeyedLazyInstances.<T>forKey(beans, name, myEpName.getName()));
    return result;
  }

  private static void collect(Class<?> c, Set<String> names) {
    for (Class<?> k = c; k != null; k = k.getSuperclass()) names.add(k.getName());
    for (Class<?> k = c; k != null; k = k.getSuperclass()) for (Class<?> i : k.getInterfaces()) collect(i, names);
  }
}
