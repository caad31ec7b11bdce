// Stand-in for the IDE's IntelliLang plug-in: the "Inject language or reference" action; only its key of the fix a support leaves
// on a host (run when the user picks the language) is here.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

public final class InjectLanguageAction {
  public static final Key<Processor<PsiElement>> FIX_KEY = Key.create("inject fix key");

  private InjectLanguageAction() { }
}
