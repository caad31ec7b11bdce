package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A property of an object literal.
 */
public interface JSProperty extends JSNamedElement, JSImplicitElementProvider {
  /** What the indexing notes of the property besides itself: no framework indexing handler of the parts notes a property's. */
  @Nullable
  @Override
  default com.intellij.lang.javascript.psi.stubs.JSElementIndexingData getIndexingData() {
    // A property adds no indexing data of its own.
    return null;
  }

  /** The type the doc comment gives the property, or null. */
  @Nullable
  JSType getJSType();

  /** Whether it is a getter "get name() {...}". */
  boolean isGetProperty();

  /** Whether it is a setter "set name(v) {...}". */
  boolean isSetProperty();

  /** The function the property stands for: the method itself, or a function expression as its value. */
  @Nullable
  default JSFunction tryGetFunctionInitializer() {
    // A method property is itself the function and has no value, so it is checked first.
    if (this instanceof JSFunction) return (JSFunction)this;
    JSExpression value = getValue();
    return value instanceof JSFunction ? (JSFunction)value : null;
  }

  /**
   * The value when it is an object literal ("a: {...}"), else null.
   */
  @Nullable
  default JSObjectLiteralExpression getObjectLiteralExpressionInitializer() {
    JSExpression value = getValue();
    return value instanceof JSObjectLiteralExpression ? (JSObjectLiteralExpression)value : null;
  }

  /** The value when it is a literal ("a", 1), else null. */
  @Nullable
  default JSLiteralExpression getLiteralExpressionInitializer() {
    JSExpression value = getValue();
    return value instanceof JSLiteralExpression ? (JSLiteralExpression)value : null;
  }

  /** The value's text when it is a reference ("a.b"), else null. */
  @Nullable
  default String getInitializerReference() {
    JSExpression value = getValue();
    // The whole source text of the reference, not a resolved name.
    return value instanceof JSReferenceExpression ? value.getText() : null;
  }

  /** Whether the value's type can be told from the file alone (not a call, not a reference to elsewhere). */
  default boolean canBeLocallyEvaluated() {
    JSExpression value = getValue();
    // A method counts as local although its getValue() is null, hence the check on this.
    return value instanceof JSLiteralExpression || value instanceof JSObjectLiteralExpression || value instanceof JSArrayLiteralExpression ||
           value instanceof JSFunction || this instanceof JSFunction;
  }

  /** The value after the colon (for a shorthand property, the name read as a reference); null for a method. */
  @Nullable
  JSExpression getValue();
}
