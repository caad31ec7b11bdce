// Stand-in for the IDE's IntelliLang plug-in: base of the language supports, with the plug-in's defaults.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.intellij.plugins.intelliLang.inject.config.BaseInjection;

public abstract class AbstractLanguageInjectionSupport extends LanguageInjectionSupport {
  @Override
  public boolean isApplicableTo(PsiLanguageInjectionHost host) { return false; }

  @Override
  public boolean useDefaultCommentInjector() { return true; }

  @Override
  public BaseInjection findCommentInjection(PsiElement host, Ref<PsiElement> commentRef) { return null; }

  @Override
  public boolean addInjectionInPlace(Language language, PsiLanguageInjectionHost psiElement) { return false; }

  @Override
  public boolean removeInjectionInPlace(PsiLanguageInjectionHost psiElement) { return false; }
}
