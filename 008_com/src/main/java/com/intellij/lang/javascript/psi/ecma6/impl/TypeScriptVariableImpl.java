/*
 * Represents a TypeScript variable declaration and works out its type, name, visibility and
 * namespace flag. calculateType prefers the declared annotation type, then falls back to the
 * initializer. The initializer gives a destructuring type, a literal's constant or apparent type,
 * or a typeof type over the expression. Name and namespace flag come from the stub when present,
 * otherwise from the tree. Computed and fallback name nodes cover declarations that have no plain
 * identifier, and JSDoc types are turned off for these variables.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.types.JSDestructuringTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptVariableImpl extends JSVariableImpl<JSVariableStub<JSVariable>, JSVariable> implements TypeScriptVariable {

  public TypeScriptVariableImpl(final ASTNode node) {
    super(node);
  }

  public TypeScriptVariableImpl(final JSVariableStub<JSVariable> stub, final JSStubElementType<JSVariableStub<JSVariable>, JSVariable> nodeType) {
    super(stub, nodeType);
  }

  @Override
  public JSType calculateDeclarationTypeStubSafe() {
    return TypeScriptPsiUtil.getTypeFromDeclaration(this);
  }

  @Override
  @Nullable
  public final JSType calculateType() {
    // A declared type always wins; the initializer is inspected only when the declaration yields
    // no type.
    final JSType jstype = calculateDeclarationTypeStubSafe();

    if (jstype != null) return jstype;

    if (hasInitializer()) {
      final PsiElement parent = getParent();

      // When the parent is a destructuring construct, a destructuring type tied to this variable's
      // text range is returned instead of evaluating the initializer.
      if (JSDestructuringUtil.isDestructuring(parent)) {
        return new JSDestructuringTypeImpl(getTextRange(), JSTypeSourceFactory.createTypeSource(this, true));
      }
      
      final JSExpression init = getInitializer();

      if (init != null) {
        if (init instanceof JSLiteralExpression) {
          final JSType typeFromConstant = JSTypeEvaluator.getTypeFromConstant(init);

          // A const keeps the exact constant type of its literal, while other variables fall
          // through to the apparent type of that constant.
          if (isConst() && typeFromConstant != null) return typeFromConstant;

          final JSType apparentType = JSTypeUtils.getApparentType(typeFromConstant);

          if (apparentType != null) return apparentType;
        }

        // Non-literal initializers, and literals for which neither a constant nor an apparent type
        // is found, get a typeof type that refers to the initializer expression.
        return new JSTypeofTypeImpl(init, JSTypeSourceFactory.createTypeSource(this, true));
      }
    }

    // With no declared type and no initializer expression, the type stays unknown.
    return null;
  }

  @Override
  public boolean isLocal() {
    // The variable counts as local when any enclosing element, found through stubs or the tree, is
    // a function.
    return PsiTreeUtil.getStubOrPsiParentOfType(this, JSFunction.class) != null;
  }

  @Override
  public TypeScriptType getTypeElement() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  @Nullable
  protected String doGetName() {
    JSVariableStub<?> stub = getGreenStub();

    if (stub != null) {
      return stub.getName();
    }

    // Without a stub, the name is tried in order: the identifier name, then a computed name node,
    // then a fallback name node searched from the first child.
    String name = TypeScriptPsiUtil.getNameFromIdentifier(findNameIdentifier());

    if (name != null) return name;

    ASTNode computedName = JSPsiImplUtils.getComputedNameOfVariable(this.getNode(), false);
    // Recorded before the fallback lookup so getResultNameFromNameNode knows whether it received a
    // computed name node.
    boolean isComputed = computedName != null;

    if (computedName == null) {
      // first child
      ASTNode firstChild = this.getNode().getFirstChildNode();
      computedName = JSPsiImplUtils.findFallbackNameIdentifierOfVariable(firstChild);
    }
    return getResultNameFromNameNode(computedName, isComputed);
  }

  @Override
  protected boolean useLocalSearchScope(@Nullable PsiElement declarationScope) {
    // A declaration scope that is a TypeScript module never gets a local search scope, even when
    // the superclass would allow one.
    return super.useLocalSearchScope(declarationScope) && !(declarationScope instanceof TypeScriptModule);
  }

  @Override
  @NotNull
  protected JSAttributeList.AccessType calcAccessType() {
    final JSAttributeList list = getAttributeList();
    // Without an attribute list there are no access modifiers, so the access type defaults to
    // package-local.
    return list != null ? list.getAccessType() : JSAttributeList.AccessType.PACKAGE_LOCAL;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    JSVariableStub<?> stub = getGreenStub();
    if (stub != null) return stub.isNamespaceExplicitlyDeclared();
    // Members of a top-level container count as explicitly declared in a namespace before the
    // superclass rule is consulted.
    return TypeScriptPsiUtil.isTopLevelContainerMember(this) || super.isNamespaceExplicitlyDeclared();
  }

  @Deprecated
  @Override
  @Nullable
  public String getTypeString() {
    final JSType type = getJSType();
    // Serializes the full type from getJSType, which covers the annotation and the initializer
    // fallbacks.
    return JSTypeUtils.serializeType(type);
  }

  @Override
  protected boolean useTypesFromJSDoc() {
    // Type information from JSDoc comments is not used for TypeScript variables.
    return false;
  }
}
