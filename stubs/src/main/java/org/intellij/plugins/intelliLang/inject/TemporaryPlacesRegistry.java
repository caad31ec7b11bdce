// Stand-in for the IDE's IntelliLang plug-in: the hosts a language was injected into for the session only ("Inject language"
// without a comment); only its support (which removes such injections) is here.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

public class TemporaryPlacesRegistry {
  private final LanguageInjectionSupport mySupport = new AbstractLanguageInjectionSupport() {
    @Override public String getId() { return "temp"; }
    @Override public Class[] getPatternClasses() { return new Class[0]; }
    @Override public boolean removeInjectionInPlace(PsiLanguageInjectionHost psiElement) { return removeInjection(psiElement); }
    @Override public boolean removeInjection(PsiElement psiElement) { return false; }
  };

  /**
   * This makes a new registry on each call. The plug-in keeps one per project.
   */
  public static TemporaryPlacesRegistry getInstance(Project project) { return new TemporaryPlacesRegistry(); }

  public LanguageInjectionSupport getLanguageInjectionSupport() { return mySupport; }
}
