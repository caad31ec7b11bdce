/*
 * Immutable record of where a type came from: an optional file scope and source element, the
 * source language and a strictness flag. The shared constants cover cases with no scope or
 * element, and the isX methods compare only the stored language.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeSource {
  /**
   * EMPTY and EXPLICITLY_DECLARED differ only in strictness: both are JS with no scope or element,
   * and the second is strict.
   */
  public static final JSTypeSource EMPTY = new JSTypeSource(null, null, SourceLanguage.JS, false);
  public static final JSTypeSource EXPLICITLY_DECLARED = new JSTypeSource(null, null, SourceLanguage.JS, true);
  public static final JSTypeSource EMPTY_TS = new JSTypeSource(null, null, SourceLanguage.TS, false);
  private final PsiFile myScope;
  private final PsiElement mySourceElement;

  private final boolean isStrict;
  private final SourceLanguage myLanguage;

  public enum SourceLanguage {
    JS, AS, TS
  }

  public JSTypeSource(@Nullable final PsiFile scope, @Nullable final PsiElement sourceElement, @NotNull SourceLanguage language, final boolean isStrict) {
    myScope = scope;
    this.isStrict = isStrict;
    myLanguage = language;
    mySourceElement = sourceElement;
  }

  @Nullable
  public PsiFile getScope() { return myScope; }

  @Nullable
  public PsiElement getSourceElement() { return mySourceElement; }

  public boolean isStrict() { return isStrict; }

  /**
   * Only AS counts as Ecma here, so JS and TS sources return false.
   */
  public boolean isEcma() {
    return myLanguage == SourceLanguage.AS;
  }

  public boolean isTypeScript() {
    return myLanguage == SourceLanguage.TS;
  }

  public boolean isJavaScript() {
    return myLanguage == SourceLanguage.JS;
  }

  @NotNull
  public SourceLanguage getLanguage() {
    return myLanguage;
  }
}
