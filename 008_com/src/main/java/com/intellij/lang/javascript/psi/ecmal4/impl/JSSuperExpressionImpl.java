package com.intellij.lang.javascript.psi.ecmal4.impl;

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
 * "super".
 */
public class JSSuperExpressionImpl extends JSExpressionImpl implements JSSuperExpression {
  /** The constructor a call "this(...)" / "super(...)" in the class calls: the class's own, or null. */
  @org.jetbrains.annotations.Nullable
  public static com.intellij.psi.PsiElement findConstructorInClass(@NotNull com.intellij.lang.javascript.psi.ecmal4.JSClass jsClass,
                                                                  @NotNull com.intellij.lang.javascript.psi.JSCallExpression call,
                                                                  @NotNull com.intellij.psi.PsiElement context) {
    // The result depends only on the class: every call in it gets the same constructor, or null
    // when the class has none.
    return com.intellij.lang.javascript.psi.resolve.JSResolveUtil.getClassConstructor(jsClass);
  }

  public JSSuperExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    // Dispatches to visitJSSuperExpression so visitors can tell super apart from other
    // expressions.
    visitor.visitJSSuperExpression(this);
  }
}
