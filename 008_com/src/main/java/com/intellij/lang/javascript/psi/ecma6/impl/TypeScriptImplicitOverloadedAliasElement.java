package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveStatus;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.FakePsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * One of the declarations (overloads) that an import or export alias stands for, seen under the alias's name and at
 * the alias's place.
 */
public class TypeScriptImplicitOverloadedAliasElement extends FakePsiElement {
  @NotNull private final String myName;
  @NotNull private final PsiElement myAlias;
  @NotNull private final PsiElement myOverload;

  public TypeScriptImplicitOverloadedAliasElement(@NotNull String name, @NotNull PsiElement alias, @NotNull PsiElement overload) {
    myName = name;
    myAlias = alias;
    myOverload = overload;
  }

  /** Each result's element wrapped under the alias (results without an element stay as they are). */
  @NotNull
  public static ResolveResult[] wrapElements(@NotNull ResolveResult[] results, @NotNull String name, @NotNull PsiElement alias) {
    ResolveResult[] wrapped = new ResolveResult[results.length];
    for (int i = 0; i < results.length; i++) {
      PsiElement element = results[i].getElement();
      // A result without an element is kept as it is. The others are wrapped and keep their
      // original resolve status.
      wrapped[i] = element == null ? results[i] : new JSResolveResult(new TypeScriptImplicitOverloadedAliasElement(name, alias, element),
                                                                       resultStatus(results[i]));
    }
    return wrapped;
  }

  /** The results with each wrapped element replaced by the declaration it stands for. */
  @NotNull
  public static ResolveResult[] unwrapElements(@NotNull ResolveResult[] results) {
    ResolveResult[] unwrapped = results;
    for (int i = 0; i < results.length; i++) {
      PsiElement element = results[i].getElement();
      if (!(element instanceof TypeScriptImplicitOverloadedAliasElement)) continue;
      // Copies on the first change, so the input array is never modified. When nothing was
      // wrapped, the same array is returned.
      if (unwrapped == results) unwrapped = results.clone();
      unwrapped[i] = new JSResolveResult(((TypeScriptImplicitOverloadedAliasElement)element).myOverload, resultStatus(results[i]));
    }
    return unwrapped;
  }

  @NotNull
  private static JSResolveStatus resultStatus(@NotNull ResolveResult result) {
    // Results that are not JSResolveResult count as NO_PROBLEM.
    return result instanceof JSResolveResult ? ((JSResolveResult)result).getResolveStatus() : JSResolveStatus.NO_PROBLEM;
  }

  @NotNull
  public PsiElement getAliasElement() {
    return myAlias;
  }

  @NotNull
  public PsiElement getOverload() {
    return myOverload;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public PsiElement getParent() {
    // Parent and range are the alias's, while navigation goes to the overload. The element is
    // placed at the alias but leads to the declaration.
    return myAlias;
  }

  @NotNull
  @Override
  public PsiElement getNavigationElement() {
    return myOverload;
  }

  @Override
  public TextRange getTextRange() {
    return myAlias.getTextRange();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TypeScriptImplicitOverloadedAliasElement)) return false;
    TypeScriptImplicitOverloadedAliasElement that = (TypeScriptImplicitOverloadedAliasElement)o;
    // The name is left out of equality and hash. The same overload through the same alias is one
    // element, whatever name it was wrapped with.
    return myAlias.equals(that.myAlias) && myOverload.equals(that.myOverload);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myAlias, myOverload);
  }
}
