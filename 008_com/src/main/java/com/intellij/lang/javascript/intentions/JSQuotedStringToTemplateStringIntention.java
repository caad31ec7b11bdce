/*
 * Offers to turn a single quoted JavaScript string literal into an ES6 template string and
 * performs the rewrite through JSStringConcatenationToES6TemplateHelper. It is offered only where
 * ES6 is supported and inside a JavaScript file or embedded JavaScript content. Both availability
 * and invocation resolve the target literal the same way, through tryGetSingleLiteralExpression.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSQuotedStringToTemplateStringIntention extends JavaScriptIntention implements ES6CoolRefactoring {
  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    if (!ES6CoolRefactoring.isEs6Compatible(element)) return false;
    // With the strict flag false, the element itself counts as embedded content, so code embedded
    // in another file type still qualifies.
    if (!(element.getContainingFile() instanceof JSFile) && PsiTreeUtil.getParentOfType(element, JSEmbeddedContent.class, false) == null) return false;
    return tryGetSingleLiteralExpression(element) != null;
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {
    // The literal is resolved again from the element, and a null result makes the call do nothing.
    final JSLiteralExpression jsLiteralExpression = tryGetSingleLiteralExpression(element);
    if (jsLiteralExpression != null) {
      JSStringConcatenationToES6TemplateHelper.replaceStringWithTemplate(jsLiteralExpression);
    }
  }

  @Nullable
  private static JSLiteralExpression tryGetSingleLiteralExpression(@NotNull final PsiElement element) {
    JSLiteralExpression jsLiteralExpression = null;
    if (element instanceof JSLiteralExpression && ((JSLiteralExpression)element).isQuotedLiteral()) {
      jsLiteralExpression = (JSLiteralExpression) element;
    }
    // A string token resolves to its parent literal expression; when both checks match, this
    // second assignment wins.
    if (element.getNode().getElementType() == JSTokenTypes.STRING_LITERAL && element.getParent() instanceof JSLiteralExpression) {
      jsLiteralExpression = (JSLiteralExpression)element.getParent();
    }
    // A literal that is a direct operand of a binary expression, such as one side of a
    // concatenation, is rejected.
    return jsLiteralExpression != null && !(jsLiteralExpression.getParent() instanceof JSBinaryExpression) ? jsLiteralExpression : null;
  }

  @NotNull
  @Override
  public String getText() {
    return JSBundle.message("js.replace.string.with.es6.template");
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.replace.string.with.es6.template.family");
  }
}
