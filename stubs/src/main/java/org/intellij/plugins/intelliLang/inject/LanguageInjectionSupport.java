// Stand-in for the IDE's IntelliLang plug-in: what a language contributes to injections configured by the user (by comment, by
// settings), registered at org.intellij.intelliLang.languageSupport.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.intellij.plugins.intelliLang.inject.config.BaseInjection;

public abstract class LanguageInjectionSupport {
  public static final ExtensionPointName<LanguageInjectionSupport> EP_NAME = ExtensionPointName.create("org.intellij.intelliLang.languageSupport");
  /** On an injected file: the support that made its injection. */
  public static final Key<LanguageInjectionSupport> INJECTOR_SUPPORT = Key.create("INJECTOR_SUPPORT");

  public abstract String getId();

  public abstract Class[] getPatternClasses();

  public abstract boolean isApplicableTo(PsiLanguageInjectionHost host);

  public abstract boolean useDefaultCommentInjector();

  /** The injection a comment before the host asks for (the comment, into the ref), or null. */
  public abstract BaseInjection findCommentInjection(PsiElement host, Ref<PsiElement> commentRef);

  public abstract boolean addInjectionInPlace(Language language, PsiLanguageInjectionHost psiElement);

  public abstract boolean removeInjectionInPlace(PsiLanguageInjectionHost psiElement);

  /** Removes what this support injected into the host. */
  public boolean removeInjection(PsiElement psiElement) {
    return psiElement instanceof PsiLanguageInjectionHost && removeInjectionInPlace((PsiLanguageInjectionHost)psiElement);
  }

  public String getHelpId() { return null; }
}
