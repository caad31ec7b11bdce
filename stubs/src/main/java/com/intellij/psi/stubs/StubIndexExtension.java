// Stand-in for the host IDE's platform: a stub index a part registers (extension point stubIndex, implementation=...).
package com.intellij.psi.stubs;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface StubIndexExtension<Key, Psi extends PsiElement> {
  ExtensionPointName<StubIndexExtension<?, ?>> EP_NAME = ExtensionPointName.create("com.intellij.stubIndex");

  /**
   * Only the key is declared here; the platform's interface also declares a version and a key
   * descriptor.
   */
  StubIndexKey<Key, Psi> getKey();
}
