/*
 * Splits a declaration statement that holds several variables into one statement per variable,
 * keeping its keyword and comments. isAvailable requires an enclosing declaration with more than
 * one variable, no destructuring child, and a parent that is not a TypeScript enum. invoke walks
 * the variables in order, creates each comment and each new statement from text, and inserts it
 * after the element inserted before it, so the new statements keep source order. The original
 * statement is deleted only at the end, after the text of every variable has been read.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces declarations of the type <code>var v1, v2;</code> with
 * <pre>
 *   var v1;
 *   var v2;
 * </pre>
 */
public class JSSplitDeclarationIntention extends JavaScriptIntention {

  public JSSplitDeclarationIntention() {
    setText(JSBundle.message("js.split.into.multiple.declarations"));
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) {
      return false;
    }

    final JSVarStatement varStatement = PsiTreeUtil.getParentOfType(element, JSVarStatement.class);
    return varStatement != null && !(varStatement.getParent() instanceof TypeScriptEnum) &&
           PsiTreeUtil.getChildOfType(varStatement, JSDestructuringElement.class) == null &&
           varStatement.getVariables().length > 1;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    JSVarStatement varStatement = PsiTreeUtil.getParentOfType(element, JSVarStatement.class);
    assert varStatement != null;

    // The keyword constant's name is lowercased with the ROOT locale so that locale-specific case
    // rules cannot change it; the semicolon comes from the file's code style.
    final String varModifier = varStatement.getVarKeyword().name().toLowerCase(java.util.Locale.ROOT);
    final String semicolon = JSCodeStyleSettings.getSemicolon(element.getContainingFile());
    PsiElement elem = varStatement;
    for (JSVariable variable : varStatement.getVariables()) {
      List<PsiComment> comments = collectLeadingComments(variable);
      // The doc comment's text is prepended to the new statement, then the comment is removed from
      // its old place.
      JSDocComment docComment = getDocComment(variable, varStatement);
      // A doc comment is placed on its own line above the new declaration.
      final String docCommentText = docComment != null ? docComment.getText() + "\n" : "";
      if (docComment != null) {
        docComment.delete();
      }

      // Leading comments are recreated from their text because the originals are children of the
      // old statement and are deleted with it.
      for (PsiComment comment : comments) {
        elem = addElement(psiFromText(elem, comment.getText()), elem);
      }

      // Parsing uses the original statement as context, while elem only chooses the insertion
      // point.
      final PsiElement psi = psiFromText(varStatement,
                                         docCommentText + varModifier + " " + variable.getText() + semicolon);

      elem = addElement(psi, elem);
    }
    varStatement.delete();
  }

  @Nullable
  private static PsiElement psiFromText(@NotNull PsiElement context, @NotNull String text) {
    return JSChangeUtil.createJSTreeFromTextWithContext(text, context).getPsi();
  }

  @NotNull
  private static List<PsiComment> collectLeadingComments(@NotNull JSVariable variable) {
    final List<PsiComment> results = ContainerUtil.newArrayList();

    PsiElement current = variable.getPrevSibling();
    while (current instanceof PsiComment || current instanceof PsiWhiteSpace) {
      if (current instanceof PsiComment) {
        results.add((PsiComment)current);
      }
      current = current.getPrevSibling();
    }
    // Comments are collected nearest-first while walking back over comments and whitespace, then
    // reversed to restore source order; the walk stops at the first sibling that is neither.
    return ContainerUtil.reverse(results);
  }

  @NotNull
  private static PsiElement addElement(@Nullable PsiElement psi, @NotNull PsiElement context) {
    // If parsing yields nothing, the chain keeps the same anchor, so later statements still land
    // after the last one inserted.
    return psi == null ? context : context.getParent().addAfter(psi, context);
  }

  @Nullable
  public static JSDocComment getDocComment(@NotNull JSVariable variable, @NotNull JSVarStatement varStatement) {
    JSVariable[] variables = varStatement.getVariables();

    // The first variable's doc comment is looked up among the statement's children, and any other
    // variable's among its own.
    PsiElement target = variables.length > 0 && variables[0] == variable ? varStatement : variable;
    return PsiTreeUtil.getChildOfType(target, JSDocComment.class);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("js.split.declarations");
  }
}
