/*
 * A TypeScript variant of the function-node caching visitor. It takes the same function, cached
 * data, nested-function list and evaluated-return-type list as its base, and passes them through
 * unchanged. It changes only how a return statement with no expression is typed.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionCachedData;
import com.intellij.lang.javascript.psi.impl.JSFunctionNodesVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptFunctionCachingVisitor extends JSFunctionNodesVisitor {
  public TypeScriptFunctionCachingVisitor(JSFunctionBaseImpl function,
                                          JSFunctionCachedData functionCachedData,
                                          List<? super JSFunction> nestedFunctions,
                                          List<JSType> evaluatedReturnTypes) {
    super(function, functionCachedData, nestedFunctions, evaluatedReturnTypes);
  }

  @Override
  protected @Nullable JSType getTypeFromReturnedExpression(@NotNull ASTNode calcElement, @Nullable JSExpression returnExpression) {
    // A bare `return;` has no expression, so it is typed as void with the empty TypeScript source.
    // The superclass is not asked in that case. Any non-null expression is typed by the superclass
    // as usual.
    if (returnExpression == null) {
      return new JSVoidType(JSTypeSource.EMPTY_TS);
    }

    return super.getTypeFromReturnedExpression(calcElement, returnExpression);
  }
}
