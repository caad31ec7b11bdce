package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.FakePsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable that is not written in the text (a name a scope provides), with its type, in a scope.
 */
public class ImplicitJSVariableImpl extends FakePsiElement implements PsiNamedElement, com.intellij.lang.javascript.psi.JSNamedElement {
  @NotNull private final String myName;
  @Nullable private final JSType myType;
  /**
   * Reported as the parent, so walks up from this variable end in the scope that provides it.
   */
  @NotNull private final PsiElement myScope;

  public ImplicitJSVariableImpl(@NotNull String name, @Nullable JSType type, @NotNull PsiElement scope) {
    myName = name;
    myType = type;
    myScope = scope;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  public JSType getJSType() {
    // Null when the providing scope gave no type.
    return myType;
  }

  /** Not written in the text: no name identifier. */
  @Override
  public PsiElement getNameIdentifier() {
    return null;
  }

  @Override
  public PsiElement getParent() {
    // Never the text's real parent: the variable is not in the tree.
    return myScope;
  }
}
