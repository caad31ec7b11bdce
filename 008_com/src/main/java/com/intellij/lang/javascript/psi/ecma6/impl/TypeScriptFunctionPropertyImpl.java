/*
 * Implements a function-valued property in TypeScript, reusing the ES6 function property behaviour
 * and reading the type parameter list, parameter list, return type and explicit this type from
 * TypeScript stub-or-PSI children. Such a property never joins an overload chain, so every
 * overload query answers false or empty. It is also never optional, an override, or a class or
 * interface. Doc-comment and JSDoc type information are not used, and body analysis goes through a
 * TypeScript-specific caching visitor.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.impl.ES6FunctionPropertyImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6FunctionPropertyStub;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionProperty;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.impl.JSFunctionCachedData;
import com.intellij.lang.javascript.psi.impl.JSFunctionNodesVisitor;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptFunctionPropertyImpl extends ES6FunctionPropertyImpl implements TypeScriptFunctionProperty {
  public TypeScriptFunctionPropertyImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptFunctionPropertyImpl(ES6FunctionPropertyStub stub) {
    super(stub, JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY);
  }


  /**
   * Type parameters are offered to the processor only when the walk came up from inside this
   * element, which is when lastParent is set, so code outside the property does not see them. If
   * the processor stops on one, false is returned before the inherited declarations are reached.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    TypeScriptTypeParameterList typeParameterList;
    if (lastParent != null && (typeParameterList = getTypeParameterList()) != null) {
      if (!typeParameterList.processDeclarations(processor, state, lastParent, place)) return false;
    }
    return super.processDeclarations(processor, state, lastParent, place);
  }

  @Override
  public boolean isOverloadDeclaration() {
    return false;
  }

  @Override
  @NotNull
  public List<TypeScriptFunction> getOverloadDeclarations() {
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
  @Nullable
  public TypeScriptTypeParameterList getTypeParameterList() {
    return (TypeScriptTypeParameterList)getStubOrPsiChild(TypeScriptElementTypes.TYPE_PARAMETER_LIST);
  }

  @Override
  public TypeScriptType getReturnTypeElement() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Nullable
  @Override
  public JSType getExplicitThisType() {
    return TypeScriptPsiUtil.getThisParameterType(this);
  }

  /**
   * Left empty, so nothing from a doc comment is added to the cached function data.
   */
  @Override
  protected void fillInfoFromDocComment(@NotNull JSFunctionCachedData cachedFunctionData) {

  }

  @Override
  public JSParameterList getParameterList() {
    // Looks up the TypeScript parameter list element type among stub-or-PSI children, giving null
    // when there is none.
    return (JSParameterList)getStubOrPsiChild(TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST);
  }

  @Override
  @NotNull
  public JSElementBase.ClassOrInterface isClassOrInterface() {
    return JSElementBase.ClassOrInterface.NONE;
  }

  @Override
  public boolean useTypesFromJSDoc() {
    return false;
  }

  @Override
  public boolean isOverride() {
    return false;
  }

  @NotNull
  @Override
  protected JSFunctionNodesVisitor createCachingVisitor(JSFunctionCachedData cachedData, List<JSFunction> nestedFuns,
                                                        List<JSType> evaluatedReturnTypes) {
    return new TypeScriptFunctionCachingVisitor(this, cachedData, nestedFuns, evaluatedReturnTypes);
  }
}
