// Stand-in for the host IDE's platform: what a stub type tells the indexes: this stub occurs under this key.
package com.intellij.psi.stubs;

public interface IndexSink {
  <Psi extends com.intellij.psi.PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value);
}
