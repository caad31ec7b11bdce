package com.intellij.lang.javascript.psi;
import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

/**
 * A function: declared, an expression, a method, an accessor.
 */
public interface JSFunction extends JSFunctionItem, JSExecutionScope {
  /**
   * What a function declares: a plain function or method, an accessor, a class's constructor.
   */
  enum FunctionKind { SIMPLE, GETTER, SETTER, CONSTRUCTOR }

  boolean isConstructor();

  /**
   * Order matters: the getter and setter checks come before the constructor check.
   */
  @NotNull
  default FunctionKind getKind() {
    if (isGetProperty()) return FunctionKind.GETTER;
    if (isSetProperty()) return FunctionKind.SETTER;
    if (isConstructor()) return FunctionKind.CONSTRUCTOR;
    return FunctionKind.SIMPLE;
  }

  /** The body, or null for an arrow function with an expression body and for a signature. */
  @Nullable
  JSBlockStatement getBlock();

  /** The written return type (": T"), or null. */
  @Nullable
  com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getReturnTypeElement();

  /** The stub the function was made from, or null. */
  @Nullable
  com.intellij.psi.stubs.StubElement<?> getStub();

  /** Whether it is an arrow function whose body is an expression ("x => x + 1"). */
  default boolean isShorthandArrowFunction() {
    return isArrowFunction() && getBlock() == null;
  }
  JSFunction[] EMPTY_ARRAY = new JSFunction[0];

  @Nullable
  JSParameterList getParameterList();

  /** Whether it is a getter ("get name()"). */
  boolean isGetProperty();

  /** Whether it is a setter ("set name(v)"). */
  boolean isSetProperty();

  /** Whether it is a generator ("function*"). */
  boolean isGenerator();

  /** Whether it is "async". */
  boolean isAsync();

  /** Whether it is an arrow function ("x => ..."). */
  boolean isArrowFunction();

  /** Whether its body reads "arguments" (its own: not in a nested function other than an arrow function). */
  default boolean isReferencesArguments() {
    // An array so the lambda can set the flag.
    boolean[] found = {false};
    com.intellij.psi.util.PsiTreeUtil.processElements(this, element -> {
      // Only an unqualified "arguments" counts; "a.arguments" is ignored.
      if (element instanceof JSReferenceExpression && "arguments".equals(((JSReferenceExpression)element).getReferenceName()) &&
          ((JSReferenceExpression)element).getQualifier() == null) {
        // Arrow functions have no "arguments" of their own, so the search climbs through them to
        // the first non-arrow function, and it counts only when that is this function.
        JSFunction owner = com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, JSFunction.class);
        while (owner != null && owner != this && owner.isArrowFunction()) owner = com.intellij.psi.util.PsiTreeUtil.getParentOfType(owner, JSFunction.class);
        if (owner == this) found[0] = true;
      }
      // Returning false stops the walk once a match is found.
      return !found[0];
    });
    return found[0];
  }
}
