package com.intellij.lang.javascript.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * What the suspicious type guard checks share: the fix that puts the guard's constant value in its place, and generic parameters
 * read as their constraints.
 */
final class JSSuspiciousTypeUtil {
  private JSSuspiciousTypeUtil() { }

  /** The fix replacing the guard with the value it always has. */
  static LocalQuickFix @NotNull [] getSimplifyFixes(@NotNull JSBinaryExpression expression, boolean value) {
    // One fix, carrying the constant value the guard always has.
    return new LocalQuickFix[]{new SimplifyFix(value)};
  }

  /** A generic parameter stands for its constraint (any where it has none); other types stay. */
  @NotNull
  static JSType getGenericConstraintSelfOrAny(@NotNull JSType type) {
    // Types that are not generic parameters come back as the same object.
    if (!(type instanceof JSGenericParameterImpl)) return type;
    JSType constraint = ((JSGenericParameterImpl)type).getConstraintType();
    // The any takes the parameter's source.
    return constraint != null ? constraint : JSAnyType.get(type.getSource());
  }

  private static final class SimplifyFix implements LocalQuickFix {
    private final boolean myValue;

    private SimplifyFix(boolean value) { myValue = value; }

    @NotNull
    @Override
    public String getFamilyName() {
      // The value is part of the name, so the "true" and "false" fixes are told apart.
      return JSBundle.message("javascript.simplify.type.guard.fix", String.valueOf(myValue));
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The element may be stale, or of another kind, by the time the fix runs.
      if (!(element instanceof JSBinaryExpression) || !element.isValid()) return;
      // "true" or "false" is parsed in the element's context. If that fails, nothing is changed.
      JSExpression literal = JSChangeUtil.createExpressionPsiWithContext(String.valueOf(myValue), element, JSExpression.class);
      if (literal != null) JSChangeUtil.replaceExpression((JSExpression)element, literal);
    }
  }
}
