package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The loop variable of a for-in statement, as the for-in conversions read it.
 */
public final class JSConvertToForEachIntention {
  private JSConvertToForEachIntention() { }

  /**
   * The name of the loop's variable and what holds it: the declared variable of "for (var k in o)", or the plain name of
   * "for (k in o)"; (null, null) where the loop has no single such variable.
   */
  @NotNull
  public static Pair<String, PsiElement> getForInVarName(@NotNull JSForInStatement statement) {
    JSVarStatement declaration = statement.getDeclarationStatement();
    if (declaration != null) {
      JSVariable[] variables = declaration.getVariables();
      // Several variables, or one without a name, give no single variable.
      if (variables.length == 1 && variables[0].getName() != null) return Pair.create(variables[0].getName(), variables[0]);
      return Pair.create(null, null);
    }
    JSExpression expression = statement.getVariableExpression();
    // Only a bare name: in "for (o.k in x)" the reference has a qualifier and gives (null, null).
    if (expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() == null) {
      // With no declaration, the reference itself stands as the holder.
      return Pair.create(((JSReferenceExpression)expression).getReferenceName(), expression);
    }
    return Pair.create(null, null);
  }
}
