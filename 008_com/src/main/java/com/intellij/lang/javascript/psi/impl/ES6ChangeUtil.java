package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Tree changes of ES6 constructs.
 */
public final class ES6ChangeUtil {
  private ES6ChangeUtil() { }

  /** The shorthand property ({@code {a}}) written out with the value ({@code a: value}); made in its context, not put in the tree. */
  @NotNull
  public static PsiElement expandShorthandPropertyWithValue(@NotNull ES6Property property, @NotNull String valueText) {
    // Parsed in the property's dialect: name "a" with value "1" gives "{a: 1}". valueText must
    // form one expression for a literal to come back.
    JSObjectLiteralExpression literal =
      JSChangeUtil.createExpressionPsiWithContext("{" + property.getName() + ": " + valueText + "}", property, JSObjectLiteralExpression.class);
    // The literal holds exactly one property, the one written above.
    return literal.getProperties()[0];
  }
}
