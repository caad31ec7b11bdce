// Stand-in for the host IDE's platform: data keys of a language's elements.
package com.intellij.openapi.actionSystem;

import com.intellij.psi.PsiElement;

public class LangDataKeys extends PlatformDataKeys {
  public static final DataKey<PsiElement[]> PSI_ELEMENT_ARRAY = DataKey.create("psi.Element.array");
  public static final DataKey<com.intellij.openapi.module.Module> MODULE = DataKey.create("module");
}
