package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.*;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.*;
import com.intellij.lang.javascript.psi.ecmal4.*;
import com.intellij.lang.javascript.psi.impl.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "<T, U extends X>".
 */
public class TypeScriptTypeParameterListImpl extends JSElementImpl implements TypeScriptTypeParameterList {
  public TypeScriptTypeParameterListImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptTypeParameterList(this);
  }

  /** Offers its type parameters, the names the owner's signature and body see. */
  @Override
  public boolean processDeclarations(@NotNull com.intellij.psi.scope.PsiScopeProcessor processor, @NotNull com.intellij.psi.ResolveState state,
                                     PsiElement lastParent, @NotNull PsiElement place) {
    // Every parameter is offered in declaration order, whatever place and lastParent are. A false
    // from the processor stops the walk and is passed up, so the search ends there.
    for (TypeScriptTypeParameter parameter : getTypeParameters()) {
      if (!processor.execute(parameter, state)) return false;
    }
    return true;
  }
}
