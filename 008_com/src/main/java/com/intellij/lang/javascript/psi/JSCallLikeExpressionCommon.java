/*
 * Default call-expression behaviour shared by call-like expressions: type arguments come from
 * nested TypeScript type arguments, argument types are mapped lazily, and the qualifier type is
 * wrapped so it is evaluated only when asked for.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSLazyExpressionType;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSCallLikeExpressionCommon extends JSCallLikeExpression {
  @Override
  default JSTypeDeclaration @NotNull [] getTypeArguments() {
    return TypeScriptPsiUtil.getNestedTypeArguments(this);
  }

  /** The types of the arguments, each evaluated when asked for ("contextual": seen with the parameter's type). */
  @Override
  default @NotNull java.util.List<JSType> getArgumentTypes(boolean contextual) {
    // Only a JSCallExpression supplies arguments; any other implementor is treated as having none.
    JSExpression[] arguments = this instanceof JSCallExpression ? ((JSCallExpression)this).getArguments() : JSExpression.EMPTY_ARRAY;
    // An empty argument array returns the shared empty list without mapping anything.
    return arguments.length == 0 ? java.util.Collections.emptyList()
                                 : com.intellij.lang.javascript.psi.types.JSLazyExpressionType.mapAsArguments(arguments, contextual);
  }

  @Override
  default @Nullable JSType getQualifierType() {
    var expression = getMethodExpression();
    // Only a reference callee such as a.b() can have a qualifier; any other callee gives null.
    if (!(expression instanceof JSReferenceExpression)) return null;
    var qualifier = ((JSReferenceExpression)expression).getQualifier();
    return qualifier == null ? null : new JSLazyExpressionType(qualifier, false) {
      @Override
      protected @NotNull JSType evaluateExpression() {
        var expressionJSType = JSResolveUtil.getExpressionJSType(myExpression);
        // An unresolvable qualifier evaluates to the any type, so evaluation never returns null.
        return expressionJSType != null ? expressionJSType : JSAnyType.get(myExpression, false);
      }
    };
  }
}
