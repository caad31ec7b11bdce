/*
 * Proxy implicit element for a merged TypeScript type that is named, carries type information, and
 * reports a single-documentation flag and a non-null member source kind.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSTypeInfoOwner;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;

public interface TypeScriptMergedTypeImplicitElement extends TypeScriptProxyImplicitElement, PsiNamedElement, JSTypeInfoOwner {
  boolean hasSingleDocumentation();
  @NotNull
  JSRecordType.MemberSourceKind getSourceKind();
}
