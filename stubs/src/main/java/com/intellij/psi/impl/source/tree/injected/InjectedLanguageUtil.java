// Stand-in for the host IDE's platform: helpers about injected code.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

public final class InjectedLanguageUtil {
  private InjectedLanguageUtil() { }

  /** The host the element's injected file was injected into, or null. */
  /** The injected file's text as it reads in its own language (the host's escapes undone: here, its text). */
  public static String getUnescapedText(com.intellij.psi.PsiFile file, PsiElement startElement, PsiElement endElement) {
    return file.getText();
  }

  public static PsiLanguageInjectionHost findInjectionHost(PsiElement element) {
    return element == null ? null : InjectedLanguageManager.getInstance(null).getInjectionHost(element);
  }
}
