package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates members (methods) for a class or object literal from other members, as overriding or implementing them: which members
 * it processes, and the text of each generated member.
 */
public abstract class BaseCreateMembersFix<T extends JSElement> {
  /**
   * The class or object literal the members are generated into; any element is accepted.
   */
  protected final PsiElement myJsClass;

  protected BaseCreateMembersFix(@NotNull PsiElement jsClass) {
    myJsClass = jsClass;
  }

  /** The members to generate. */
  public abstract Set<T> getElementsToProcess();

  /** The text of the member generated for the element (with the type arguments applied where given), null when none is. */
  @Nullable
  public abstract String buildFunctionText(@NotNull T element, @Nullable JSTypeSubstitutor typeSubstitutor);

  /** The function's modifiers as a generated member repeats them: "async ", "*" of a generator. */
  @NotNull
  protected static String getModifiersText(@NotNull JSFunction function) {
    // Async comes first, then the star: an async generator gives "async *".
    return (function.isAsync() ? "async " : "") + (function.isGenerator() ? "*" : "");
  }

  /** The function's parameter names as arguments of a call: "a, ...b". */
  @NotNull
  protected static String getArgumentsText(@NotNull JSFunction function) {
    StringBuilder arguments = new StringBuilder();
    for (JSParameterListElement parameter : function.getParameters()) {
      if (arguments.length() > 0) arguments.append(", ");
      // A rest parameter is spread again, so the call passes its values on as they came.
      if (parameter.isRest()) arguments.append("...");
      arguments.append(parameter.getName());
    }
    return arguments.toString();
  }

  /** The function's parameter list as written, with its return type when one is written: "(a: number): string". */
  @NotNull
  protected static String getSignatureText(@NotNull JSFunction function) {
    // Copied as written, with the parentheses, types and defaults. Without a parameter list, "()".
    String parameters = function.getParameterList() != null ? function.getParameterList().getText() : "()";
    PsiElement returnType = function.getReturnTypeElement();
    // The return type is written after ": " only when one is written. Otherwise the signature ends
    // with the parameters.
    return returnType != null ? parameters + ": " + returnType.getText() : parameters;
  }
}
