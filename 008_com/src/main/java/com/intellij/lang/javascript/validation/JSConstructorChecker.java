package com.intellij.lang.javascript.validation;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.highlighting.JSFixFactory;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks a class's constructor: the constructor of a class that extends another must call the super constructor
 * (the fix adds the call).
 */
public class JSConstructorChecker {
  protected final JSAnnotatorProblemReporter myProblemReporter;

  public JSConstructorChecker(@NotNull JSAnnotatorProblemReporter problemReporter) {
    myProblemReporter = problemReporter;
  }

  public void checkConstructor(@NotNull JSFunction constructor) {
    JSClass jsClass = JSUtils.getMemberContainingClass(constructor);
    JSBlockStatement block = constructor.getBlock();
    // Nothing to check outside a class, without a body, or when the class extends nothing.
    if (jsClass == null || block == null || !hasSuperClass(jsClass)) return;
    JSCallExpression superCall = findSuperCall(block);
    if (superCall == null) {
      // The error sits on the constructor's name, or on the whole constructor when it has none.
      PsiElement place = constructor.getNameIdentifier();
      myProblemReporter.registerGenericError(place != null ? place : constructor,
                                             JSBundle.message("javascript.validation.message.super.constructor.call.missing"),
                                             JSFixFactory.getInstance().addSuperInvocationFix(constructor, null));
      return;
    }
    // A super call exists; a dialect may check where it stands.
    checkSuperCall(jsClass, constructor, block, superCall);
  }

  /** The rules a dialect has for where the super call stands. */
  protected void checkSuperCall(@NotNull JSClass jsClass, @NotNull JSFunction constructor, @NotNull JSBlockStatement block,
                                @NotNull JSCallExpression superCall) {
  }

  private static boolean hasSuperClass(@NotNull JSClass jsClass) {
    JSReferenceList extendsList = jsClass.getExtendsList();
    // Interfaces never count, even with a non-empty extends list.
    return extendsList != null && extendsList.getExpressions().length > 0 && !jsClass.isInterface();
  }

  /** The first call of the super constructor in the body (not in nested functions other than arrows), or null. */
  @Nullable
  protected static JSCallExpression findSuperCall(@NotNull JSBlockStatement block) {
    // Calls are visited in tree order, so the first accepted call is the earliest in the body.
    for (JSCallExpression call : PsiTreeUtil.findChildrenOfType(block, JSCallExpression.class)) {
      if (!(call.getMethodExpression() instanceof JSSuperExpression)) continue;
      JSFunction owner = PsiTreeUtil.getParentOfType(call, JSFunction.class);
      // A call counts when its nearest function is the constructor itself or any arrow function,
      // since arrows share the enclosing this; one inside a nested ordinary function is skipped.
      if (owner != null && (owner.getBlock() == block || owner.isArrowFunction())) return call;
    }
    return null;
  }
}
