/*
 * PSI implementation of a TypeScript function expression, built either from an AST node or from a
 * stub. It layers TypeScript rules over the JavaScript function-expression base. Type parameters
 * join scope resolution, and the parameter and type-parameter lists are found by TypeScript
 * element types. Return and `this` types come from TypeScriptPsiUtil. Return-type caching goes
 * through TypeScriptFunctionCachingVisitor. Overload, optional, override and class-or-interface
 * queries answer fixed values, and JSDoc is never consulted.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.impl.JSFunctionCachedData;
import com.intellij.lang.javascript.psi.impl.JSFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionNodesVisitor;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionExpressionStub;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFunctionExpressionImpl extends JSFunctionExpressionImpl<TypeScriptFunctionExpressionStub> implements
                                                                                                          TypeScriptFunctionExpression {
  public TypeScriptFunctionExpressionImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptFunctionExpressionImpl(final TypeScriptFunctionExpressionStub stub, final IStubElementType parameterizedType) {
    super(stub, parameterizedType);
  }

  @Override
  protected boolean processInnerAndBodyDeclarations(@NotNull final PsiScopeProcessor processor,
                                                    @NotNull final ResolveState state,
                                                    final PsiElement lastParent,
                                                    @NotNull final PsiElement place,
                                                    final ResolveProcessor.ProcessingOptions funInternalDefsProcessingOptions) {
    // Base inner and body declarations go first. A false result means the processor asked to stop,
    // so it is returned at once without offering type parameters.
    if (!super.processInnerAndBodyDeclarations(processor, state, lastParent, place, funInternalDefsProcessingOptions)) {
      return false;
    }
    final TypeScriptTypeParameterList typeParameterList = getTypeParameterList();
    // An expression written without `<...>` has no type-parameter list; true lets resolution carry
    // on outward.
    if (typeParameterList == null) {
      return true;
    }
    // Type parameters reach the processor only after the base declarations. The processor's result
    // becomes this method's result.
    return typeParameterList.processDeclarations(processor, state, lastParent, place);
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    // Looked up from the stub when one is present, otherwise from the AST children, by the
    // TypeScript type-parameter-list element type.
    return (TypeScriptTypeParameterList)getStubOrPsiChild(TypeScriptElementTypes.TYPE_PARAMETER_LIST);
  }

  /**
   * A function expression cannot take part in overloading. This method and the three overload
   * queries after it answer false or an empty list.
   */
  @Override
  public boolean isOverloadDeclaration() {
    return false;
  }

  @Override
  public @NotNull List<TypeScriptFunction> getOverloadDeclarations() {
    return ContainerUtil.emptyList();
  }

  @Override
  public boolean hasOverloadDeclarations() {
    return false;
  }

  @Override
  public boolean isOverloadImplementation() {
    return false;
  }

  @Override
  public TypeScriptType getReturnTypeElement() {
    // The declared return-type annotation, read from the stub or the PSI.
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Override
  public @Nullable JSType getExplicitThisType() {
    // The type of an explicit `this` parameter; it may be null when none is given.
    return TypeScriptPsiUtil.getThisParameterType(this);
  }

  @Override
  protected void fillInfoFromDocComment(@NotNull JSFunctionCachedData cachedFunctionData) {
    // doc comments contribute nothing to TypeScript function expressions
  }

  @Override
  public JSParameterList getParameterList() {
    // Uses the TypeScript parameter-list element type, so a plain JavaScript parameter list is not
    // matched here.
    return (JSParameterList)getStubOrPsiChild(TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST);
  }

  @Override
  public JSElementBase.@NotNull ClassOrInterface isClassOrInterface() {
    return ClassOrInterface.NONE;
  }

  /**
   * Together with the empty fillInfoFromDocComment, this keeps JSDoc types from applying to this
   * expression.
   */
  @Override
  public boolean useTypesFromJSDoc() {
    return false;
  }

  @Override
  public boolean isOverride() {
    return false;
  }

  @Override
  protected @NotNull JSFunctionNodesVisitor createCachingVisitor(JSFunctionCachedData cachedData,
                                                                 List<JSFunction> nestedFuns,
                                                                 List<JSType> evaluatedReturnTypes) {
    // Gives the cached return types the TypeScript rule, under which a bare `return;` counts as
    // void.
    return new TypeScriptFunctionCachingVisitor(this, cachedData, nestedFuns, evaluatedReturnTypes);
  }
}
