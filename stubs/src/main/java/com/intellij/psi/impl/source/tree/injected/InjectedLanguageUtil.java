// Stand-in for the host IDE's platform: the files injected into a host.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;

public final class InjectedLanguageUtil {
  /** Marks an injected file whose text was pieced together from several places (so its content is not whole code). */
  public static final Key<Boolean> FRANKENSTEIN_INJECTION = Key.create("FRANKENSTEIN_INJECTION");

  private InjectedLanguageUtil() { }

  /** Puts the value on the file of the language that was just injected into the host. */
  public static <T> void putInjectedFileUserData(PsiElement host, Language language, Key<T> key, T value) {
    java.util.List<InjectionRegistrarImpl.Injection> injections = InjectionRegistrarImpl.injections(host);
    for (int i = injections.size() - 1; i >= 0; i--) {
      InjectionRegistrarImpl.Injection injection = injections.get(i);
      if (injection.language == language && injection.file != null) {
        injection.file.putUserData(key, value);
        return;
      }
    }
  }
}
