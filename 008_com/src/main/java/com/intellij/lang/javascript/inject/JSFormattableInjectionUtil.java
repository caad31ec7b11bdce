/*
 * Marks a JavaScript injection host as reformattable and later checks that mark.
 * setReformattableInjection stores a Boolean flag under one shared key on both the host and its
 * injected file for the given language. isReformattableInjectedPsi reads the flag back from an
 * injected file. hostContainsFormattableInjection accepts a host only if it is a physical template
 * expression that carries the flag and whose injection spans a single place.
 */
package com.intellij.lang.javascript.inject;

import com.intellij.lang.Language;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;

import org.jetbrains.annotations.NotNull;

public class JSFormattableInjectionUtil {
  private static final Key<Boolean> FORMATTABLE_INJECTION_KEY = new Key<>("js.injection.formattable");

  private JSFormattableInjectionUtil() {
  }

  public static void setReformattableInjection(PsiElement injectedHost, Language injectedPostfixLanguage) {
    injectedHost.putUserData(FORMATTABLE_INJECTION_KEY, true);
    InjectedLanguageUtil.putInjectedFileUserData(injectedHost, injectedPostfixLanguage, FORMATTABLE_INJECTION_KEY, Boolean.TRUE);
  }

  public static boolean isReformattableInjectedPsi(PsiFile injectedFile) {
    // Compares by identity, which works because the setter stores an autoboxed true, the
    // Boolean.TRUE instance; a missing value is null and gives false.
    return injectedFile.getUserData(FORMATTABLE_INJECTION_KEY) == Boolean.TRUE;
  }

  public static boolean isFormattableHost(@NotNull PsiElement host) {
    // Only a physical template literal qualifies, so ordinary string literals and non-physical
    // copies are excluded.
    return host.isPhysical() && host.getNode().getElementType() == JSStubElementTypes.STRING_TEMPLATE_EXPRESSION;
  }

  public static boolean hostContainsFormattableInjection(@NotNull PsiElement host) {
    if (!isFormattableHost(host)) return false;
    if (host.getUserData(FORMATTABLE_INJECTION_KEY) != Boolean.TRUE) return false;

    // Starts as null, so a host with no enumerated injection ends as false at the return; if
    // several injections are enumerated, the last one's verdict wins.
    Ref<Boolean> accepted = Ref.create(null);
    InjectedLanguageManager.getInstance(host.getProject()).enumerate(host, (injectedPsi, places) -> {
      //template literals with expression substitution `${xxx}` have multiple injection places inside them.
      //Only an injection with exactly one place is accepted,
      //which means that this is a template literal without any substitutions ${xxx}.
      accepted.set(isReformattableInjectedPsi(injectedPsi) && places.size() == 1);
    });
    return Boolean.TRUE == accepted.get();
  }
}
