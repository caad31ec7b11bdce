package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type predicate node ("x is T"): the parameter's name (a reference expression), "is", the guard type.
 */
public class TypeScriptTypePredicateImpl extends TypeScriptTypeImpl implements TypeScriptTypePredicate {
  public TypeScriptTypePredicateImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptTypePredicate(this);
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    // Only a reference expression as the very first child counts as the name. Any other first
    // child gives null, and with it no parameter name.
    PsiElement first = getFirstChild();
    return first != null && first.getNode().getElementType() == JSElementTypes.REFERENCE_EXPRESSION ? first : null;
  }

  @Nullable
  @Override
  public String getParameterName() {
    PsiElement identifier = getNameIdentifier();
    return identifier != null ? identifier.getText() : null;
  }

  @Override
  public boolean isThisType() {
    // "this is T" guards the receiver rather than a parameter.
    return "this".equals(getParameterName());
  }

  @Nullable
  @Override
  public JSParameter getParameterMatchName() {
    String name = getParameterName();
    // The nearest enclosing function is searched. Null when there is no name or no function.
    JSFunction function = PsiTreeUtil.getParentOfType(this, JSFunction.class);
    if (name == null || function == null) return null;
    for (JSParameterListElement parameter : function.getParameters()) {
      // The first parameter whose name matches; list elements that are not JSParameter are
      // skipped.
      if (parameter instanceof JSParameter && name.equals(parameter.getName())) return (JSParameter)parameter;
    }
    return null;
  }

  @Nullable
  @Override
  public JSType getGuardType() {
    // The first direct type child, the part written after "is"; null when there is none.
    TypeScriptType type = PsiTreeUtil.getChildOfType(this, TypeScriptType.class);
    return type != null ? type.getJSType() : null;
  }
}
