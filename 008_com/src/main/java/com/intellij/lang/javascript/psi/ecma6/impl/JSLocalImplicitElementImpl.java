package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeInfoOwner;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A declaration the code makes without writing it (a property of a regular expression's match, the prototype of a
 * class), with its own type, living under the element that provides it.
 */
public class JSLocalImplicitElementImpl extends FakePsiElement implements JSImplicitElement, JSTypeInfoOwner {
  @NotNull protected final String myName;
  @Nullable protected final JSType myType;
  @NotNull protected final PsiElement myProvider;
  @NotNull protected final Type myKind;

  public JSLocalImplicitElementImpl(@NotNull String name, @Nullable JSType type, @NotNull PsiElement provider, @Nullable Type kind) {
    myName = name;
    myType = type;
    myProvider = provider;
    // A null kind falls back to Variable, so getType, equals and hashCode never see a null kind.
    myKind = kind != null ? kind : Type.Variable;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getQualifiedName() {
    // An implicit local has no qualifier, so the qualified name is just the plain name.
    return myName;
  }

  @Nullable
  @Override
  public JSType getJSType() {
    return myType;
  }

  @NotNull
  @Override
  public Type getType() {
    return myKind;
  }

  @NotNull
  @Override
  public PsiElement getParent() {
    return myProvider;
  }

  @Override
  public TextRange getTextRange() {
    // The element has no text of its own. Its range and offset are the provider's, so anything
    // asking where it is gets the provider's place.
    return myProvider.getTextRange();
  }

  @Override
  public int getTextOffset() {
    return myProvider.getTextOffset();
  }

  @Override
  public Language getLanguage() {
    // Falls back to JavaScript only when the provider reports no language.
    return myProvider.getLanguage() != null ? myProvider.getLanguage() : JavascriptLanguage.INSTANCE;
  }


  @Nullable
  @Override
  public com.intellij.psi.PsiElement getNameIdentifier() {
    return null;
  }

  /** The namespace of the qualified name's parent part, static side. */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSNamespace getJSNamespace() {
    return com.intellij.lang.javascript.psi.impl.JSDeclarationImplUtil.getJSNamespace(this);
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSLocalImplicitElementImpl that = (JSLocalImplicitElementImpl)o;
    // The type is left out of equality and hash. Two elements with the same name, provider and
    // kind are equal even when their types differ.
    return myName.equals(that.myName) && myProvider.equals(that.myProvider) && myKind == that.myKind;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myProvider, myKind);
  }

  @Override
  public String toString() {
    return "JSLocalImplicitElementImpl:" + myName;
  }
}
