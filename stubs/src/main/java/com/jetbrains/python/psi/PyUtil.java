// Stand-in for the IDE's Python plug-in: helpers over Python elements.
package com.jetbrains.python.psi;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class PyUtil {
  private static final Key<Map<Object, Object[]>> PARAMETERIZED_CACHE = Key.create("PyUtil.parameterizedCache");

  private PyUtil() { }

  /** The object as the class, or null when it is not one. */
  public static <T> T as(Object o, Class<T> aClass) { return aClass.isInstance(o) ? aClass.cast(o) : null; }

  /** A value kept on the element for each parameter, computed again after any change of the trees. */
  @SuppressWarnings("unchecked")
  public static <T, P> T getParameterizedCachedValue(PsiElement element, P param, Function<P, T> provider) {
    Map<Object, Object[]> cache;
    synchronized (element) {
      cache = element.getUserData(PARAMETERIZED_CACHE);
      if (cache == null) {
        cache = new ConcurrentHashMap<>();
        element.putUserData(PARAMETERIZED_CACHE, cache);
      }
    }
    long count = PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
    Object[] entry = cache.get(param);
    if (entry != null && (long)entry[1] == count) return (T)entry[0];
    T value = provider.apply(param);
    cache.put(param, new Object[]{value, count});
    return value;
  }

  /** The source roots of the element's module: in this host, the project's folder. */
  public static Collection<VirtualFile> getSourceRoots(PsiElement element) {
    List<VirtualFile> result = new ArrayList<>();
    VirtualFile base = element.getProject().getBaseDir();
    if (base != null) result.add(base);
    return result;
  }
}
