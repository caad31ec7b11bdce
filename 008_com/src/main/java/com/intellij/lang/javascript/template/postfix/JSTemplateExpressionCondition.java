package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;

import org.jetbrains.annotations.NotNull;

/**
 * The conditions a user-defined JavaScript or TypeScript postfix template may set on its expression, tested on the expression's
 * type. Two conditions of one kind are equal.
 */
public abstract class JSTemplateExpressionCondition implements PostfixTemplateExpressionCondition<JSExpression> {
  /**
   * Equality is by concrete class only, so any two instances of one condition kind are
   * interchangeable, for example when conditions are kept in a set.
   */
  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass();
  }

  @Override
  public int hashCode() {
    // This agrees with equals: instances of one class return the same fixed id, so they hash
    // alike.
    return getId().hashCode();
  }

  /** An expression whose type is indexable (an array). */
  public static class ArrayCondition extends JSTemplateExpressionCondition {
    @NotNull
    @Override
    public String getPresentableName() {
      return "array";
    }

    @NotNull
    @Override
    public String getId() {
      return "array";
    }

    @Override
    public boolean value(JSExpression expression) {
      // When no type comes back, the condition is false.
      JSType type = JSTypeUtils.getValuableType(JSResolveUtil.getExpressionJSType(expression));
      return type != null && JSTypeUtils.isIndexableType(type);
    }
  }

  /** An expression with a value: its type is not void. */
  public static class NonVoidCondition extends JSTemplateExpressionCondition {
    @NotNull
    @Override
    public String getPresentableName() {
      return "non void";
    }

    @NotNull
    @Override
    public String getId() {
      return "non void";
    }

    @Override
    public boolean value(JSExpression expression) {
      // A null type is not a JSVoidType, so an expression whose type is unknown counts as
      // non-void.
      return !(JSResolveUtil.getExpressionJSType(expression) instanceof JSVoidType);
    }
  }
}
