/*
 * Offers to rewrite consecutive indexed reads of one array, such as `arr[0]` and `arr[1]`, into a
 * single array-destructuring declaration. Both isAvailable and invoke pass findIndexer to the base
 * class's findQualifiedExpression, so the availability check and the rewrite locate the same
 * target from the caret. The base class then calls appendDestructuringInitializer to emit the
 * pattern. Here that pattern is built as an array from the collected indices, and initializers are
 * validated through the shared indexer check.
 */
package com.intellij.lang.javascript.intentions.destructuring;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import gnu.trove.TDoubleArrayList;

import java.util.List;

import kotlin.Triple;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converter for an assignment which uses an array for destructuring.
 *
 * For example:<br>
 * {@code let length0 = arr[0], length1 = arr[1];} -> {@code let [length0, length1] = arr;}
 */
public class JSSubsequentIndexingToDestructuringIntention extends JSStatementDestructuringIntentionBase {
  @Override
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {
    // The caret element is resolved through findIndexer exactly as in isAvailable, so the rewrite
    // acts on the same indexer that made the intention appear.
    doInvoke(findQualifiedExpression(element, JSSubsequentIndexingToDestructuringIntention::findIndexer), project, editor);
  }

  @Override
  protected void appendDestructuringInitializer(TDoubleArrayList indices,
                                                List<String> leftHandSides,
                                                List<Triple<String, String, String>> propertyData,
                                                StringBuilder destructuringString) {
    // Only the collected indices and left-hand names shape an array pattern; propertyData, which
    // the object variant reads for names and defaults, is ignored here.
    appendDestructuringArrayInitializer(indices, leftHandSides, destructuringString);
  }

  @NotNull
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getFamilyName() {
    return JSBundle.message("refactoring.destructuring.vars.intention.replace.array");
  }

  @Nullable
  @Override
  protected JSExpression checkValidExpressionInValue(@Nullable JSExpression initializer) {
    return checkValidIndexerExpressionInValue(initializer);
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) {
    // The indexer lookup runs only when the base class check passes, because && short-circuits.
    return super.isAvailable(project, editor, element) &&
           checkAvailable(findQualifiedExpression(element, JSSubsequentIndexingToDestructuringIntention::findIndexer), project);
  }

  @Nullable
  private static JSIndexedPropertyAccessExpression findIndexer(@NotNull final PsiElement element) {
    final JSIndexedPropertyAccessExpression indexer =
      PsiTreeUtil.getParentOfType(element, JSIndexedPropertyAccessExpression.class, false);
    // An indexer that fails isValidIndexer or isTopLevel gives null rather than falling back to an
    // outer one.
    if (indexer != null && isValidIndexer(indexer) && isTopLevel(indexer)) {
      return indexer;
    }
    return null;
  }
}
