// Stand-in for the host IDE's platform: the name of a stub index.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubIndexKey<K, Psi extends PsiElement> {
  private static final Map<String, StubIndexKey<?, ?>> ourKeys = new ConcurrentHashMap<>();
  private final String myName;

  private StubIndexKey(String name) { myName = name; }

  @SuppressWarnings("unchecked")
  public static <K, Psi extends PsiElement> StubIndexKey<K, Psi> createIndexKey(String name) {
    return (StubIndexKey<K, Psi>)ourKeys.computeIfAbsent(name, StubIndexKey::new);
  }

  @Override public String toString() { return myName; }
}
