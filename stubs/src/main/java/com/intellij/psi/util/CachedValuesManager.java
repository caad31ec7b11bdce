// Stand-in for the host IDE's platform: values kept on an element. A value is kept with the tree (and its count of changes) of the file
// of each element it depends on, and computed again once any of those trees changed.
package com.intellij.psi.util;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CachedValuesManager {
  private static final Key<Map<Class<?>, Object[]>> CACHE = Key.create("CachedValuesManager.cache");

  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  private CachedValuesManager() { }

  public static CachedValuesManager getManager(com.intellij.openapi.project.Project project) { return INSTANCE; }

  /**
   * The value kept on the holder under the key, computed by the provider for the parameter, and again
   * once what it depends on changes.
   */
  @SuppressWarnings("unchecked")
  public <T, P> T getParameterizedCachedValue(com.intellij.openapi.util.UserDataHolder holder,
                                              com.intellij.openapi.util.Key<ParameterizedCachedValue<T, P>> key,
                                              ParameterizedCachedValueProvider<T, P> provider, boolean trackValue, P parameter) {
    ParameterizedCachedValue<T, P> value = holder.getUserData(key);
    if (value == null) {
      Object[][] entry = new Object[1][];
      value = param -> {
        if (entry[0] != null && entry[0][1].equals(stamp((Object[])entry[0][2]))) return (T)entry[0][0];
        CachedValueProvider.Result<T> result = provider.compute(param);
        Object[] dependencies = result.getDependencyItems();
        entry[0] = new Object[]{result.getValue(), stamp(dependencies), dependencies};
        return result.getValue();
      };
      holder.putUserData(key, value);
    }
    return value.getValue(parameter);
  }

  /** A value computed by the provider when asked for and again once what it depends on changes. */
  @SuppressWarnings("unchecked")
  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    return createCachedValue(provider);
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider) {
    Object[][] entry = new Object[1][];
    return new CachedValue<T>() {
      @Override
      public T getValue() {
        if (hasUpToDateValue()) return (T)entry[0][0];
        CachedValueProvider.Result<T> result = provider.compute();
        Object[] dependencies = result.getDependencyItems();
        entry[0] = new Object[]{result.getValue(), stamp(dependencies), dependencies};
        return result.getValue();
      }

      @Override
      public boolean hasUpToDateValue() {
        return entry[0] != null && entry[0][1].equals(stamp((Object[])entry[0][2]));
      }
    };
  }

  /** The value kept on the holder under the key, computed by the provider and again once what it depends on changes. */
  public static <T> T getCachedValue(com.intellij.openapi.util.UserDataHolder holder, com.intellij.openapi.util.Key<CachedValue<T>> key,
                                     CachedValueProvider<T> provider) {
    CachedValue<T> value = holder.getUserData(key);
    if (value == null) {
      value = getManager(null).createCachedValue(provider);
      holder.putUserData(key, value);
    }
    return value.getValue();
  }

  @SuppressWarnings("unchecked")
  public static <T> T getCachedValue(PsiElement element, CachedValueProvider<T> provider) {
    Map<Class<?>, Object[]> cache = element.getUserData(CACHE);
    if (cache == null) {
      cache = new ConcurrentHashMap<>();
      element.putUserData(CACHE, cache);
    }
    Object[] entry = cache.get(provider.getClass());
    if (entry != null && entry[1].equals(stamp((Object[])entry[2]))) return (T)entry[0];
    CachedValueProvider.Result<T> result = provider.compute();
    Object[] dependencies = result.getDependencyItems();
    cache.put(provider.getClass(), new Object[]{result.getValue(), stamp(dependencies), dependencies});
    return result.getValue();
  }

  private static String stamp(Object[] dependencies) {
    StringBuilder sb = new StringBuilder();
    for (Object dependency : dependencies) {
      if (dependency instanceof com.intellij.openapi.util.ModificationTracker) {
        sb.append(((com.intellij.openapi.util.ModificationTracker)dependency).getModificationCount()).append('\u0000');
        continue;
      }
      PsiFile file = dependency instanceof PsiElement && ((PsiElement)dependency).isValid() ? ((PsiElement)dependency).getContainingFile() : null;
      // the file's tree and its count of changes (its text where its tree is no composite)
      com.intellij.lang.ASTNode tree = file == null ? null : file.getNode();
      sb.append(file == null ? "-" : tree instanceof com.intellij.psi.impl.source.tree.CompositeElement
                                     ? System.identityHashCode(tree) + ":" + ((com.intellij.psi.impl.source.tree.CompositeElement)tree).getModificationCount()
                                     : file.getText()).append('\u0000');
    }
    return sb.toString();
  }
}
