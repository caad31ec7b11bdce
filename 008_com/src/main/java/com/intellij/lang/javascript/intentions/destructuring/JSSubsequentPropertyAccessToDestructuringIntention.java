/*
 * Offers to rewrite consecutive property reads of one qualifier, such as `this.length` and
 * `this.matrix`, into a single object-destructuring declaration. Both isAvailable and invoke
 * locate the target through findReference. checkValidExpressionInValue accepts two shapes of
 * initializer and returns the shared qualifier: a plain `a.b`, or an undefined-guarded ternary
 * such as `a.b !== undefined ? a.b : 1`, whose fallback becomes a default.
 * appendDestructuringObjectInitializer then joins the names and defaults, which the base class
 * collects in two parallel lists, into the `{...}` pattern.
 */
package com.intellij.lang.javascript.intentions.destructuring;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import gnu.trove.TDoubleArrayList;

import java.util.List;
import java.util.Objects;

import kotlin.Triple;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converter for an assignment which uses an object for destructuring.
 *
 * For example:<br>
 * {@code let length = this.length, matrix = this.matrix;} -> {@code let {length, matrix} = this;}
 */
public class JSSubsequentPropertyAccessToDestructuringIntention extends JSStatementDestructuringIntentionBase {
  @Override
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {
    // Uses the same findReference lookup as isAvailable, so the rewrite targets the reference that
    // enabled the intention.
    doInvoke(findQualifiedExpression(element, JSSubsequentPropertyAccessToDestructuringIntention::findReference), project, editor);
  }

  @Override
  protected void appendDestructuringInitializer(TDoubleArrayList indices,
                                                List<String> leftHandSides,
                                                List<Triple<String, String, String>> propertyData,
                                                StringBuilder destructuringString) {
    // The indices list is ignored because an object pattern is keyed by property names.
    appendDestructuringObjectInitializer(leftHandSides, propertyData, destructuringString);
  }

  private static void appendDestructuringObjectInitializer(List<String> leftHandSides,
                                                           List<Triple<String, String, String>> propertyData,
                                                           StringBuilder builder) {
    // Both lists are read at the same position i, so propertyData needs at least as many entries
    // as leftHandSides.
    final int max = leftHandSides.size();
    builder.append("{");
    for (int i = 0; i < max; ++i) {
      final String pname = propertyData.get(i).component1();
      final String varstring = leftHandSides.get(i);
      // Shorthand is used when the property and variable names match: ("length", "length") gives
      // `length`, while ("matrix", "m") gives `matrix: m`.
      final String propAndVarName = Objects.equals(pname, varstring) ? pname : pname + ": " + varstring;
      builder.append(propAndVarName);

      // A non-null component2 is the default value, so ("length", "0") gives `length = 0`.
      final String defaultValue = propertyData.get(i).component2();
      if (defaultValue != null) {
        builder.append(" = ").append(defaultValue);
      }

      // Entries are joined by a bare comma, e.g. `{length = 0,matrix: m}`; an empty list yields
      // `{}`.
      builder.append(i == max - 1 ? "" : ",");
    }
    builder.append("}");
  }

  private static boolean isNumericConst(final JSExpression expression) {
    // Parentheses are stripped, so `void (0)` passes as well as `void 0`.
    final JSLiteralExpression literalExpression =
      ObjectUtils.tryCast(JSUtils.unparenthesize(expression), JSLiteralExpression.class);
    return literalExpression != null && literalExpression.getExpressionKind(false).isNumeric();
  }

  /**
   * Returns the qualifier of a property access, for example {@code a} from {@code a.b}
   * or from {@code a.b !== undefined ? a.b : 1}.
   */
  @Nullable
  @Override
  protected JSExpression checkValidExpressionInValue(@Nullable final JSExpression initializer) {
    if (initializer == null) return null;
    final JSConditionalExpression ternaryExpression = ObjectUtils.tryCast(initializer, JSConditionalExpression.class);
    // Without a ternary, any named reference is accepted and its qualifier returned; a bare
    // identifier yields a null qualifier.
    if (ternaryExpression == null) {
      final JSReferenceExpression referenceExpression = ObjectUtils.tryCast(initializer, JSReferenceExpression.class);
      return referenceExpression != null && referenceExpression.getReferenceName() != null ? referenceExpression.getQualifier() : null;
    }

    final JSExpression condition = ternaryExpression.getCondition();
    // The condition must be a strict `===` or `!==` comparison once outer parentheses are removed.
    final JSBinaryExpression binary = ObjectUtils.tryCast(JSUtils.unparenthesize(condition), JSBinaryExpression.class);
    if (binary == null) return null;

    final IElementType conditionSignTokenType = binary.getOperationSign();
    if (conditionSignTokenType != JSTokenTypes.EQEQEQ && conditionSignTokenType != JSTokenTypes.NEQEQ) return null;
    // With `!==`, the default value sits in the else branch; with `===`, it sits in the then
    // branch.
    final boolean isNegativeCondition = conditionSignTokenType == JSTokenTypes.NEQEQ;

    final JSExpression rOperand = binary.getROperand();
    final JSLiteralExpression rightAsLiteral = ObjectUtils.tryCast(rOperand, JSLiteralExpression.class);
    final JSReferenceExpression rightAsReference = ObjectUtils.tryCast(rOperand, JSReferenceExpression.class);
    final JSPrefixExpression rightAsPrefix = ObjectUtils.tryCast(rOperand, JSPrefixExpression.class);
    // The right operand must be a literal, an unqualified reference, or a `void` prefix
    // expression; any other shape is rejected.
    if (rightAsLiteral == null && (rightAsReference == null || rightAsReference.getQualifier() != null) &&
          (rightAsPrefix == null || rightAsPrefix.getOperationSign() != JSTokenTypes.VOID_KEYWORD)) {
      return null;
    }
    // The literal must read "undefined" (as in `typeof a.b === 'undefined'`), the reference must
    // be `undefined`, and `void` must be applied to a numeric literal such as `void 0`.
    if (rightAsLiteral != null && !"undefined".equals(rightAsLiteral.getStringValue())) return null;
    if (rightAsReference != null && !"undefined".equals(rightAsReference.getText())) return null;
    if (rightAsPrefix != null && !isNumericConst(rightAsPrefix.getExpression())) return null;

    final JSPrefixExpression leftAsTypeOf = ObjectUtils.tryCast(binary.getLOperand(), JSPrefixExpression.class);
    final JSReferenceExpression leftAsReference = ObjectUtils.tryCast(binary.getLOperand(), JSReferenceExpression.class);
    // The left operand must be either a `typeof` expression or a reference.
    if ((leftAsTypeOf == null || leftAsTypeOf.getOperationSign() != JSTokenTypes.TYPEOF_KEYWORD) && leftAsReference == null) return null;

    JSReferenceExpression expression = null;
    // The pairs are checked strictly: `typeof` only with the string literal, and a bare reference
    // only with `undefined` or `void`. A mismatch such as `a.b === 'undefined'` leaves expression
    // null.
    if (leftAsTypeOf != null && rightAsLiteral != null) {
      expression = ObjectUtils.tryCast(JSUtils.unparenthesize(leftAsTypeOf.getExpression()), JSReferenceExpression.class);
    }
    if (leftAsReference != null && (rightAsReference != null || rightAsPrefix != null)) {
      expression = leftAsReference;
    }
    if (expression == null) return null;

    // Trace `a.b !== undefined ? a.b : 1`: the condition is negative, so the default is `1` from
    // the else branch, and the assigned value is `a.b` from the then branch.
    final JSExpression defaultValueBranch = isNegativeCondition ? ternaryExpression.getElse() : ternaryExpression.getThen();
    final JSReferenceExpression assignedValueBranch = ObjectUtils.tryCast(isNegativeCondition ? ternaryExpression.getThen(): ternaryExpression.getElse(), JSReferenceExpression.class);
    if (defaultValueBranch == null || assignedValueBranch == null) return null;
    // Both the tested reference and the assigned reference need a qualifier, since that qualifier
    // becomes the destructuring source.
    if (expression.getQualifier() == null || assignedValueBranch.getQualifier() == null) return null;

    // The tested and the assigned property must be the same chain, so `a.b !== undefined ? a.c :
    // 1` is rejected; on a match, `a` is returned.
    if (!areNodesEquivalent(expression, assignedValueBranch)) return null;
    return assignedValueBranch.getQualifier();
  }

  private static boolean areNodesEquivalent(JSReferenceExpression expression,
                                            JSReferenceExpression branch) {
    // Walks both qualifier chains in lockstep and compares the source text at every level.
    JSExpression expr1 = expression, expr2 = branch;
    do {
      final String name1 = expr1.getText();
      final String name2 = expr2.getText();
      if (!Objects.equals(name1, name2)) return false;

      expr1 = expr1 instanceof JSReferenceExpression ? ((JSReferenceExpression)expr1).getQualifier() : null;
      expr2 = expr2 instanceof JSReferenceExpression ? ((JSReferenceExpression)expr2).getQualifier() : null;
      // The result is true only when both chains run out at the same depth.
      if (expr1 == null && expr2 == null) return true;
    }
    while (expr1 != null && expr2 != null);
    // Reached when one chain still has a qualifier after the other has ended.
    return false;
  }

  @Override
  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getFamilyName() {
    return JSBundle.message("refactoring.destructuring.vars.intention.replace.object");
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) {
    return super.isAvailable(project, editor, element) &&
           checkAvailable(findQualifiedExpression(element, JSSubsequentPropertyAccessToDestructuringIntention::findReference), project);
  }

  private static JSReferenceExpression findReference(@NotNull final PsiElement element) {
    final JSReferenceExpression referenceExpression =
      PsiTreeUtil.getParentOfType(element, JSReferenceExpression.class, false);
    if (referenceExpression == null) return null;

    final PsiElement parent = referenceExpression.getParent();
    final JSReferenceExpression parentRef = ObjectUtils.tryCast(parent, JSReferenceExpression.class);
    // With the caret on `a` in `a.b`, the parent `a.b` is chosen, so the property access is the
    // target rather than its qualifier; only one level up is checked.
    if (parentRef != null) {
      return parentRef.getReferenceName() != null && isTopOrInTopConditional(parentRef) ? parentRef : null;
    }
    return referenceExpression.getReferenceName() != null && isTopOrInTopConditional(referenceExpression) ? referenceExpression : null;
  }

  private static boolean isTopOrInTopConditional(@NotNull final JSReferenceExpression referenceExpression) {
    // Besides a top-level reference, a reference inside a top-level ternary also qualifies, which
    // is what makes guarded initializers reachable from the caret.
    if (isTopLevel(referenceExpression)) return true;
    // The nearest enclosing conditional, excluding the reference itself, must be at top level.
    final JSConditionalExpression expression = PsiTreeUtil.getParentOfType(referenceExpression, JSConditionalExpression.class);
    return expression != null && isTopLevel(expression);
  }
}
