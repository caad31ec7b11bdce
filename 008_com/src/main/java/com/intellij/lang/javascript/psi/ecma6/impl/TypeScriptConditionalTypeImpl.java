/*
 * PSI element for a TypeScript conditional type of the form 'Check extends Test ? IfTrue :
 * IfFalse', whose four parts are the type children at positions 0 to 3, read from the stub or the
 * tree. The infer declarations found inside the test type are collected once and cached per
 * element. That cached collection drives scope processing, which offers each named infer type to
 * resolve, and it also drives lookup of a type parameter by name. The JS type combines the JS
 * types of the four parts and falls back to an any type when a part is missing.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptConditionalTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptConditionalTypeJSTypeImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConditionalTypeImpl extends JSStubElementImpl<TypeScriptConditionalTypeStub> implements TypeScriptConditionalType {
  /**
   * Cache key for the infer declarations under the test type. The cached value lists this element
   * as its dependency.
   */
  private static final Key<CachedValue<Collection<TypeScriptInferType>>> KEY_INFER_VARIABLES =
    Key.create("infer.types.in.conditional");

  public TypeScriptConditionalTypeImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptConditionalTypeImpl(TypeScriptConditionalTypeStub stub, IStubElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptConditionalType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Nullable
  public TypeScriptType getCheckedType() {
    // Index 0 among the type children is the checked type, e.g. T in 'T extends string ? A : B'.
    // Indexes 1 to 3 below are the test, true and false types.
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this, 0);
  }

  @Nullable
  public TypeScriptType getTestType() {
    // Infer declarations are searched only inside this test type.
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this, 1);
  }

  @Nullable
  public TypeScriptType getTypeIfTrue() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this, 2);
  }

  @Nullable
  public TypeScriptType getTypeIfFalse() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this, 3);
  }

  @NotNull
  public Collection<TypeScriptInferType> getInferTypes() {
    // The collection is computed once and reused until its dependency on this element invalidates
    // it. A missing test type, as in incomplete code, gives an empty collection rather than null.
    return CachedValuesManager.getCachedValue(this, KEY_INFER_VARIABLES, () ->{
      TypeScriptType condition = getTestType();
      if (condition == null) {
        return CachedValueProvider.Result.create(Collections.emptyList(), this);
      } else {
        // Every INFER_TYPE descendant of the test type is returned, nested ones included, e.g.
        // both U and V in 'T extends [infer U, infer V] ? A : B'.
        return CachedValueProvider.Result.create(JSStubBasedPsiTreeUtil.findDescendants(condition, TypeScriptElementTypes.INFER_TYPE), this);
      }
    });
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Only infer declarations are offered to the processor, so lastParent and place are not
    // consulted.
    for (TypeScriptInferType inferType : getInferTypes()) {
      if (inferType == null) {
        continue;
      }
      String name = inferType.getVariableName();
      // Unnamed infer types are skipped. A false from the processor stops processing, and false is
      // passed up to the caller.
      if (name != null && !processor.execute(inferType, state)) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  public TypeScriptGenericOrMappedTypeParameter getTypeParameter(@NotNull String name) {
    // Matching is exact and returns the first infer type found, so a later duplicate name is never
    // returned. A null variable name never matches, because equals is called on the given name.
    for (TypeScriptInferType parameter : getInferTypes()) {
      if (name.equals(parameter.getVariableName())) {
        return parameter;
      }
    }
    return null;
  }

  @Override
  @NotNull
  public JSType getJSType() {
    TypeScriptType checkType = getCheckedType();
    TypeScriptType extendsType = getTestType();
    TypeScriptType trueType = getTypeIfTrue();
    TypeScriptType falseType = getTypeIfFalse();

    // If any of the four parts is missing, e.g. 'T extends U ?' before the branches are typed, the
    // result is an any type instead of a partial conditional type.
    return checkType == null || extendsType == null || trueType == null || falseType == null
           ? JSAnyType.get(this, true)
           : new TypeScriptConditionalTypeJSTypeImpl(JSTypeSourceFactory.createTypeSource(this, true),
                                                     checkType.getJSType(), extendsType.getJSType(), trueType.getJSType(), falseType.getJSType());
  }
}
