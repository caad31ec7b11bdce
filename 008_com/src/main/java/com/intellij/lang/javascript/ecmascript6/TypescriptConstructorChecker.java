package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.validation.JSAnnotatorProblemReporter;
import com.intellij.lang.javascript.validation.JSConstructorChecker;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import org.jetbrains.annotations.NotNull;

/**
 * TypeScript's constructor rules: besides the super call a derived class's constructor must make, that call must be the
 * constructor's first statement where the class initializes properties (fields with initializers, parameter properties).
 */
public class TypescriptConstructorChecker extends JSConstructorChecker {
  public TypescriptConstructorChecker(@NotNull JSAnnotatorProblemReporter problemReporter) {
    super(problemReporter);
  }

  @Override
  protected void checkSuperCall(@NotNull JSClass jsClass, @NotNull JSFunction constructor, @NotNull JSBlockStatement block,
                                @NotNull JSCallExpression superCall) {
    // Without field initializers or parameter properties, this check sets no rule on where the
    // super call stands.
    if (!initializesProperties(jsClass, constructor)) return;
    JSStatement[] statements = block.getStatements();
    // The first statement must be an expression statement whose expression is this very call; any
    // statement before it, or the call nested in a larger expression, fails. The error is placed
    // on the call.
    if (statements.length > 0 && statements[0] instanceof JSExpressionStatement &&
        ((JSExpressionStatement)statements[0]).getExpression() == superCall) {
      return;
    }
    myProblemReporter.registerGenericError(superCall, JSBundle.message("typescript.validation.message.super.call.must.be.first"));
  }

  private static boolean initializesProperties(@NotNull JSClass jsClass, @NotNull JSFunction constructor) {
    // A field counts only when it has an initializer; one is enough.
    for (JSField field : jsClass.getFields()) {
      if (field.hasInitializer()) return true;
    }
    // List elements that are not JSParameter are passed over.
    for (JSParameterListElement parameter : constructor.getParameters()) {
      if (parameter instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)parameter)) return true;
    }
    return false;
  }
}
