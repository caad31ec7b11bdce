/*
 * Offers to strip underscore digit separators from a numeric JavaScript literal, for example
 * turning 1_000_000 into 1000000. It is available only when the caret token's parent is a numeric
 * literal whose text contains an underscore; invoking it builds a new literal from the cleaned
 * text and replaces the old one in place.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSRemoveDigitSeparatorsIntention extends JavaScriptIntention {
  public JSRemoveDigitSeparatorsIntention() {
    // The text is fixed, so it is set once here instead of in isAvailable.
    setText(JSBundle.message("js.remove.digit.separators"));
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;

    final PsiElement parent = element.getParent();
    final boolean available = parent instanceof JSLiteralExpression && ((JSLiteralExpression)parent).isNumericLiteral();
    if (!available) return false;
    final String text = parent.getText();
    return text.indexOf('_') != -1;
  }

  @Override
  public void invoke(@NotNull final Project project,
                     final Editor editor,
                     @NotNull final PsiElement element) throws IncorrectOperationException {
    final PsiElement parent = element.getParent();
    // Relies on isAvailable having confirmed the parent is a numeric literal.
    assert parent instanceof JSLiteralExpression;
    final String text = parent.getText();

    final JSLiteralExpression result = transform(text, parent);

    ((JSLiteralExpression)parent).replace(result);
  }

  private static JSLiteralExpression transform(final String text, final PsiElement context) {
    // Every underscore is removed, and the literal is parsed with the old one as context; a null
    // result from the factory makes requireNonNull throw instead of replacing.
    return (JSLiteralExpression)Objects.requireNonNull(JSChangeUtil.createExpressionWithContext(text.replaceAll("_", ""), context)).getPsi();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.remove.digit.separators");
  }
}
