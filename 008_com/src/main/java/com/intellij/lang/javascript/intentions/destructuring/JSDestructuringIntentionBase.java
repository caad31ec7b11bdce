package com.intellij.lang.javascript.intentions.destructuring;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.intentions.JavaScriptIntention;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import gnu.trove.TDoubleArrayList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the intentions that turn reads of an object's properties or an array's elements into one destructuring: offered where
 * the dialect has destructuring assignments; the helpers of the array form (indices written as literals).
 */
public abstract class JSDestructuringIntentionBase extends JavaScriptIntention {
  protected JSDestructuringIntentionBase() {
    // The family name doubles as the text, so the intention reads the same at every place.
    setText(getFamilyName());
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The JavaScript check and the dialect's destructuring feature must both hold.
    return super.isAvailable(project, editor, element) && DialectDetector.hasFeature(element, JSLanguageFeature.DESTRUCTURING_ASSIGNMENT);
  }

  /** An element read by a qualifier and an index written as a whole non-negative number ("arr[0]"). */
  public static boolean isValidIndexer(@NotNull JSIndexedPropertyAccessExpression indexer) {
    // Without a qualifier there is nothing to destructure.
    if (indexer.getQualifier() == null) return false;
    JSExpression index = indexer.getIndexExpression();
    // Only literal indices, since a computed index has no place in a pattern.
    if (!(index instanceof JSLiteralExpression) || !((JSLiteralExpression)index).isNumericLiteral()) return false;
    Object value = ((JSLiteralExpression)index).getValue();
    if (!(value instanceof Number)) return false;
    double number = ((Number)value).doubleValue();
    // Whole, non-negative and within int range, since the index is later cast to int: 3.0 is
    // taken; 2.5, -1 and 1e10 are refused.
    return number >= 0 && number == Math.rint(number) && number <= Integer.MAX_VALUE;
  }

  /** The number a numeric literal is written as. */
  public static double toDouble(@NotNull JSLiteralExpression expression) {
    Object value = expression.getValue();
    // A literal without a number value throws instead of reading as 0.
    if (!(value instanceof Number)) throw new IllegalArgumentException("Not a number: " + expression.getText());
    return ((Number)value).doubleValue();
  }

  /** The qualifier an initializer reads an element of ("arr" of "arr[1]"), null where it is no such read. */
  @Nullable
  protected static JSExpression checkValidIndexerExpressionInValue(@Nullable JSExpression initializer) {
    if (!(initializer instanceof JSIndexedPropertyAccessExpression)) return null;
    JSIndexedPropertyAccessExpression indexer = (JSIndexedPropertyAccessExpression)initializer;
    return isValidIndexer(indexer) ? indexer.getQualifier() : null;
  }

  /** The array pattern: each name at its index, holes where no name is ("[, a, , b]" for a = x[1], b = x[3]). */
  protected static void appendDestructuringArrayInitializer(@NotNull TDoubleArrayList indices,
                                                            @NotNull List<String> leftHandSides,
                                                            @NotNull StringBuilder builder) {
    int max = -1;
    for (int i = 0; i < indices.size(); i++) {
      // The cast truncates, so indices are expected whole, as isValidIndexer checks.
      max = Math.max(max, (int)indices.get(i));
    }
    builder.append("[");
    // Every position from 0 to max gets a slot: indices {1, 3} give max 3 and "[, a, , b]"; no
    // indices give max -1 and "[]".
    for (int position = 0; position <= max; position++) {
      if (position > 0) builder.append(", ");
      // leftHandSides must be in the order of indices; for a repeated index the first name wins.
      int at = indices.indexOf(position);
      if (at >= 0) builder.append(leftHandSides.get(at));
    }
    builder.append("]");
  }

  /** The statement the text forms, parsed in the language of the context. */
  @NotNull
  protected static JSStatement createStatement(@NotNull Project project, @NotNull PsiElement context, @NotNull String text) {
    // Parsed with the context so that its dialect's syntax is read.
    ASTNode node = JSChangeUtil.createStatementFromTextWithContext(text, context);
    PsiElement psi = node == null ? null : node.getPsi();
    // Text that parses to nothing, or to something other than a statement, is refused.
    if (!(psi instanceof JSStatement)) throw new IncorrectOperationException("Not a statement: " + text);
    return (JSStatement)psi;
  }
}
