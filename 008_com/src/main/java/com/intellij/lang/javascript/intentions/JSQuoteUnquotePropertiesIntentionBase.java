/*
 * Provides the shared logic for intentions that act on the properties of JavaScript object
 * literals, with subclasses supplying the action name and deciding whether the action applies.
 * Properties come from the caret position when nothing is selected, or from every object literal
 * overlapping the selection otherwise. isAvailable gathers them through collectProperties, sets
 * singular or plural text from how many it found, and then hands the same collection to
 * canPerformAction.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class JSQuoteUnquotePropertiesIntentionBase extends JavaScriptIntention {

  protected abstract String getActionName();

  protected abstract boolean canPerformAction(Collection<JSProperty> props, Project project);

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) {
    if (!super.isAvailable(project, editor, element)) {
      return false;
    }
    // The presentation text is set before canPerformAction runs, so it reflects the count even
    // when the intention ends up unavailable.
    final Collection<JSProperty> stringLiterals = collectProperties(element, editor);
    // Only exactly one property gives the singular text; zero or several give the plural form.
    if (stringLiterals.size() == 1) {
      setText(JSBundle.message("js.quote.unquote.intention.singular", getActionName()));
    } else {
      setText(JSBundle.message("js.quote.unquote.intention.plural", getActionName()));
    }
    return canPerformAction(stringLiterals, project);
  }

  @Override
  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getFamilyName() {
    return JSBundle.message("js.quote.unquote.intention.plural", getActionName());
  }

  @NotNull
  protected static Collection<JSProperty> collectProperties(final PsiElement element, final Editor editor) {
    // Without a selection the caret decides: a property name, a brace of a literal, or a token
    // just after a literal.
    if (!editor.getSelectionModel().hasSelection()) {
      final PsiElement parent = element.getParent();
      final JSProperty property = ObjectUtils.tryCast(parent, JSProperty.class);
      if (property != null) {
        return Collections.singletonList(property);
      }

      IElementType elementType = PsiUtilCore.getElementType(element);
      // A caret on either brace selects the whole literal, nested literals included.
      if (elementType == JSTokenTypes.LBRACE || elementType == JSTokenTypes.RBRACE) {
        final JSObjectLiteralExpression literal = ObjectUtils.tryCast(parent, JSObjectLiteralExpression.class);
        if (literal != null) {
          return collectLiteralProperties(literal);
        }
      }

      // Covers a caret sitting right after a literal, where the previous sibling ends with that
      // literal.
      final PsiElement prevSibling = element.getPrevSibling();
      if (prevSibling != null) {
        final JSObjectLiteralExpression literal = ObjectUtils.tryCast(prevSibling.getLastChild(), JSObjectLiteralExpression.class);
        if (literal != null) {
          return collectLiteralProperties(literal);
        }
      }
      return ContainerUtil.emptyList();
    }

    final int start = editor.getSelectionModel().getSelectionStart();
    final int end = editor.getSelectionModel().getSelectionEnd();
    final TextRange selectionRange = new TextRange(start, end);
    final List<JSProperty> allProps = ContainerUtil.newArrayList();
    // The traversal runs over the widened range to find literals, but each property is kept only
    // if it meets the exact selection.
    SyntaxTraverser.psiTraverser(element.getContainingFile())
      .onRange(fixRange(start, end, element.getContainingFile()))
      .filter(JSObjectLiteralExpression.class)
      .forEach(expression -> collectPassingProperties(expression, selectionRange, allProps));
    return allProps;
  }

  // Widens the range so that it covers the enclosing object literal
  @NotNull
  private static TextRange fixRange(int start, int end, PsiFile file) {
    final PsiElement s = file.findElementAt(start);
    if (s != null) {
      JSObjectLiteralExpression literal = PsiTreeUtil.getParentOfType(s, JSObjectLiteralExpression.class);
      if (literal != null) {
        final int textOffset = literal.getTextOffset();
        // The new start is one character before the literal's text offset, clamped at zero: an
        // offset of 10 gives 9, an offset of 0 stays 0 so the range never goes negative.
        start = textOffset == 0 ? 0 : textOffset - 1;
      }
    }
    // This lookup uses the already moved start, not the original one, so the end is taken from the
    // literal found there.
    final PsiElement e = file.findElementAt(start);
    if (e != null) {
      JSObjectLiteralExpression literal = PsiTreeUtil.getParentOfType(e, JSObjectLiteralExpression.class);
      if (literal != null) {
        // The end becomes one past that literal's end offset, replacing the selection end.
        end = literal.getTextRange().getEndOffset() + 1;
      }
    }
    return new TextRange(start, end);
  }

  private static void collectPassingProperties(JSObjectLiteralExpression object, TextRange range, List<JSProperty> result) {
    for (JSProperty property : collectLiteralProperties(object)) {
      // Intersection rather than containment, so a property only partly selected is still
      // included.
      if (range.intersects(property.getTextRange())) result.add(property);
    }
  }

  @NotNull
  protected static Collection<JSProperty> collectLiteralProperties(JSObjectLiteralExpression objectLiteralExpression) {
    // Starts with the literal's own properties, then adds those of object literals found by
    // traversing its subtree, so nested literal properties are included.
    final List<JSProperty> allProps = ContainerUtil.newArrayList(objectLiteralExpression.getProperties());
    SyntaxTraverser.psiTraverser(objectLiteralExpression)
      .filter(JSObjectLiteralExpression.class)
      .forEach(expression -> ContainerUtil.addAll(allProps, expression.getProperties()));
    return allProps;
  }
}
