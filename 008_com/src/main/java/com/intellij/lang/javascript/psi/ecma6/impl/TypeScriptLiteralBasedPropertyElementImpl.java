package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A property that a string literal names (a key of a mapped type over literal types): it lives at the literal.
 */
public class TypeScriptLiteralBasedPropertyElementImpl extends FakePsiElement {
  /**
   * Name and owner are fixed at creation; the two together are the element's identity.
   */
  @NotNull private final String myName;
  @NotNull private final PsiElement myOwner;

  public TypeScriptLiteralBasedPropertyElementImpl(@NotNull String name, @NotNull PsiElement owner) {
    myName = name;
    myOwner = owner;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public PsiElement getParent() {
    return myOwner;
  }

  @NotNull
  @Override
  public PsiElement getNavigationElement() {
    return myOwner;
  }

  /**
   * Range and offset are the owner literal's, so anything that places this element lands on the
   * literal itself.
   */
  @Override
  public TextRange getTextRange() {
    return myOwner.getTextRange();
  }

  @Override
  public int getTextOffset() {
    return myOwner.getTextOffset();
  }

  /**
   * Equal by name and owner, not by instance: two elements made for the same key at the same
   * literal compare and hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TypeScriptLiteralBasedPropertyElementImpl)) return false;
    TypeScriptLiteralBasedPropertyElementImpl that = (TypeScriptLiteralBasedPropertyElementImpl)o;
    return myName.equals(that.myName) && myOwner.equals(that.myOwner);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myOwner);
  }
}
