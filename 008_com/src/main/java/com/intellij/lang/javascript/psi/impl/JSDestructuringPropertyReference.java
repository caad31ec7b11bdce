package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name of a property in an object pattern ("const {a} = obj", "const {a: b} = obj"): it stands for the property
 * of that name of the destructured value.
 */
public class JSDestructuringPropertyReference extends PsiPolyVariantReferenceBase<JSDestructuringProperty> {
  public JSDestructuringPropertyReference(@NotNull JSDestructuringProperty property, @NotNull TextRange rangeInElement) {
    super(property, rangeInElement);
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // Resolving needs both the property name and the destructured value's type; without either
    // there are no results.
    String name = getElement().getName();
    JSType type = getDestructuredType(getElement());
    if (name == null || type == null) return ResolveResult.EMPTY_ARRAY;
    // The property is looked up by name in the record form of the type.
    JSRecordType.PropertySignature property = type.asRecordType().findPropertySignature(name);
    if (property == null) return ResolveResult.EMPTY_ARRAY;
    List<ResolveResult> results = new ArrayList<>();
    // A property can have several source elements; all are offered, except null or invalid ones.
    for (PsiElement element : property.getMemberSource().getAllSourceElements()) {
      if (element != null && element.isValid()) results.add(new PsiElementResolveResult(element));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The type of the value the pattern around the property takes apart (for the outermost pattern: its initializer's). */
  @Nullable
  private static JSType getDestructuredType(@NotNull JSDestructuringProperty property) {
    // Works only under an object pattern; any other parent gives null.
    PsiElement pattern = property.getParent();
    if (!(pattern instanceof JSDestructuringObject)) return null;
    PsiElement owner = pattern.getParent();
    if (owner instanceof JSInitializerOwner) {
      JSExpression initializer = ((JSInitializerOwner)owner).getInitializer();
      // An owner without an initializer falls through to the nested-property case.
      if (initializer != null) return JSResolveUtil.getExpressionJSType(initializer);
    }
    if (owner instanceof JSDestructuringProperty) {
      // For "const {a: {b}} = obj", the type of b's pattern is the type of property "a" in obj's
      // type, found recursively outward.
      JSType outer = getDestructuredType((JSDestructuringProperty)owner);
      String outerName = ((JSDestructuringProperty)owner).getName();
      JSRecordType.PropertySignature signature = outer != null && outerName != null ? outer.asRecordType().findPropertySignature(outerName) : null;
      return signature != null ? signature.getJSType() : null;
    }
    return null;
  }
}
