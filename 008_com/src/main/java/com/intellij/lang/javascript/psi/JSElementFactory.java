/*
 * Static helpers that build JavaScript PSI from text and put it into an existing tree. The
 * expression code fragment overloads all end in one factory method. It names the fragment after
 * the dialect's file extension and decides what top-level completion offers. The statement and
 * expression helpers parse text against an anchor element, put the result in place of that anchor
 * or after it, and then call reformat. reformat only formats elements that sit in a JSFile with no
 * context, and it logs formatting errors instead of throwing them.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.completion.JSKeywordsCompletionProvider;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.IncorrectOperationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides various methods usable to modify the PSI tree.
 *
 */
public class JSElementFactory {

  /**
   * Private constructor, because the class only has static members.
   */
  private JSElementFactory() {
  }

  /**
   * Chooses what getTopLevelVariants of a created fragment returns: the inherited variants, an
   * empty list, or the type literal values of the keyword completion provider.
   */
  public enum TopLevelCompletion {YES, NO, LITERAL_VALUES}

  private static final Logger LOG = Logger.getInstance(JSElementFactory.class);

  /**
   * Create an expression code fragment from text.
   *
   * @param project a project
   * @param text the fragment text
   * @param context a parent scope
   * @return a created fragment
   */
  @NotNull
  public static JSExpressionCodeFragment createExpressionCodeFragment(@NotNull Project project,
                                                                      CharSequence text,
                                                                      @Nullable PsiElement context) {
    // Defaults are a physical fragment, no dialect, no forced resolve scope, no forced parse
    // context and full top-level completion.
    return createExpressionCodeFragment(project, text, context, true, null, null, TopLevelCompletion.YES, null);
  }

  @NotNull
  public static JSExpressionCodeFragment createExpressionCodeFragment(@NotNull Project project,
                                                                      CharSequence text,
                                                                      @Nullable PsiElement context,
                                                                      @Nullable final JSLanguageDialect dialect,
                                                                      @Nullable final GlobalSearchScope resolveScope,
                                                                      @NotNull final JSElementFactory.TopLevelCompletion topLevelCompletion,
                                                                      @Nullable final JavaScriptParserBase.ForceContext forceContext) {
    // Same as the full overload with physical set to true.
    return createExpressionCodeFragment(project, text, context, true, dialect, resolveScope, topLevelCompletion, forceContext);
  }

  @NotNull
  public static JSExpressionCodeFragment createExpressionCodeFragment(@NotNull final Project project,
                                                                      final CharSequence text,
                                                                      @Nullable final PsiElement context,
                                                                      final boolean physical,
                                                                      @Nullable final JSLanguageDialect dialect,
                                                                      @Nullable final GlobalSearchScope resolveScope,
                                                                      @NotNull final JSElementFactory.TopLevelCompletion topLevelCompletion,
                                                                      @Nullable final JavaScriptParserBase.ForceContext forceContext) {
    // The name is "fragment." followed by the dialect's file extension, or by the default
    // JavaScript extension when no dialect is given.
    String name = "fragment." + (dialect != null? dialect.getFileExtension():JavaScriptSupportLoader.JAVASCRIPT.getDefaultExtension());
    // An anonymous subclass captures topLevelCompletion, so the completion choice is fixed once
    // the fragment is created.
    JSExpressionCodeFragmentImpl codeFragment = new JSExpressionCodeFragmentImpl(project, name, text, physical, forceContext) {
      public List<?> getTopLevelVariants(PsiElement context) {
        switch (topLevelCompletion) {
          case YES:
            return super.getTopLevelVariants(context);
          case NO:
            return Collections.emptyList();
          case LITERAL_VALUES:
            return Arrays.asList(JSKeywordsCompletionProvider.TYPE_LITERAL_VALUES);
          default:
            assert false : "unknown completion type: " + topLevelCompletion;
            return null;
        }
      }
    };

    // Both the resolve scope and the context are set after construction, and a null resolveScope
    // is passed on as it is.
    codeFragment.forceResolveScope(resolveScope);
    codeFragment.setContext(context);
    return codeFragment;
  }

  /**
   * Replace the statement with a result of parsing <code>text</code>.
   * Statement pointed by the object will destroyed.
   *
   * @param text a new statement text
   * @return a reference to a new statement
   */
  public static JSStatement replaceStatement(@NotNull JSStatement statement, @NonNls @NotNull String text)
    throws IncorrectOperationException {
    // Delegates with withComment set to false, so no doc comment is copied.
    return replaceStatement(statement, text, false);
  }

  /**
   * Replace the statement with a result of parsing <code>text</code>.
   * Statement pointed by the object will destroyed.
   * If <code>withComment == true</code>, the doc comment above that statement is prepended to the new text.
   *
   * @param statement a statement to replace
   * @param text a new statement text
   * @return a reference to a new statement
   */
  public static JSStatement replaceStatement(@NotNull JSStatement statement, @NonNls @NotNull String text, boolean withComment) throws
                                                                                                                     IncorrectOperationException {
    // Holds the bare text unless a JSDoc comment is found for the statement.
    String textWithComment = text;
    if (withComment) {
      PsiComment comment = JSDocumentationUtils.findDocComment(statement);
      // Only a JSDocComment is used; any other kind of comment leaves the text unchanged.
      if (comment instanceof JSDocComment) {
        final StringBuilder sb = new StringBuilder();
        // Collects the comment and each following comment or whitespace sibling, stopping at the
        // first sibling of another kind, so the gap between the comment and the code is kept in
        // front of the new text.
        for(PsiElement current = comment; current instanceof PsiComment || current instanceof PsiWhiteSpace; current = current.getNextSibling()) {
          sb.append(current.getText());
        }
        sb.append(text);
        textWithComment = sb.toString();
      }
    }


    // The text is parsed with the old statement as context and must produce a JSStatement.
    JSStatement newStatement =  JSChangeUtil.createStatementPsiFromTextWithContext(textWithComment, statement, JSStatement.class);
    // replace returns the element that was actually inserted, and that element, not the parsed
    // one, is reformatted and returned.
    newStatement = (JSStatement)statement.replace(newStatement);
    reformat(newStatement);
    return newStatement;
  }

  public static void removeElement(PsiElement element) {
    // The FormatFixer is made while the element is still in the tree, and it is applied after
    // deletion to fix the formatting where the element was.
    FormatFixer ff = FormatFixer.create(element, FormatFixer.Mode.FirstLinebreak);
    element.delete();
    ff.fixFormat();
  }

  @Deprecated
  public static void reformat(@NotNull final PsiElement statement) throws IncorrectOperationException {
    // Detached or invalidated elements are skipped silently, and so are elements in non-JS files.
    if (statement.getParent() == null || !statement.isValid()) return;

    final PsiFile containingFile = statement.getContainingFile();
    if (!(containingFile instanceof JSFile)) return;
    // JS files that have a context, such as injected fragments, return here unformatted.
    if (containingFile.getContext() != null) return;
    try {
      final CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(statement.getManager().getProject());
      // Formats the new node within its parent first, and then reformats the element as a whole.
      codeStyleManager.reformatNewlyAddedElement(statement.getParent().getNode(), statement.getNode());
      codeStyleManager.reformat(statement);
    } catch (ProcessCanceledException e) {
      // Cancellation is rethrown so the caller still stops; any other exception is only logged.
      throw e;
    } catch (Exception e) {
      // The placeholders stay if reading the text fails too, so the error is still logged.
      String text = "<null>";
      String parentText = "<null>";
      try {
        text = statement.getText();
        parentText = statement.getParent().getText();
      } catch(Exception e1) {}
      // The statement and parent texts go with the error as extra details.
      LOG.error("Error while reformatting", e, new String[]{String.format("Statement: [%s]", text), String.format("Parent: [%s]", parentText)});
    }
  }

  /**
   * Parses statementsText with anchor as context and inserts the result straight after anchor in
   * the same parent.
   */
  public static JSStatement addStatementsAfter(@NotNull JSStatement anchor, @NotNull String statementsText) {
    ASTNode newStatementNode = JSChangeUtil.createStatementFromTextWithContext(statementsText, anchor);

    final ASTNode statementNode = anchor.getNode();
    // The node after the anchor is where the insertion happens. When it is null, the anchor is
    // last and addChildren appends the new nodes at the end. Since the stop node is null, the
    // parsed node and all siblings after it are added.
    final ASTNode oldStatementParentNode = statementNode == null ? null : statementNode.getTreeNext();
    PsiElement parentNode = anchor.getParent();
    ASTNode newStatementParentNode = parentNode.getNode();
    // Returns null when the parent has no node or the text gave no statement node.
    if (newStatementParentNode == null || newStatementNode == null) return null;

    newStatementParentNode.addChildren(
      newStatementNode, null, oldStatementParentNode
    );

    // Only the first inserted node is reformatted and returned, even when the text held several
    // statements.
    reformat(newStatementNode.getPsi());
    return (JSStatement)newStatementNode.getPsi();

  }
  @Nullable
  public static JSExpression replaceExpression(@NotNull JSExpression expression, @NotNull String text) throws
                                                                                                      IncorrectOperationException {
    // Parsing goes through the provider registered for the expression's language, so a dialect can
    // supply its own createExpressionFromText.
    JSExpression newExpressionNode = (JSExpression)JSInheritedLanguagesHelper.getConfigurableProvider(expression).
                                                                      createExpressionFromText(text, expression);
    // If parsing returns null, the original expression is returned untouched rather than null.
    return newExpressionNode != null ? replaceExpression(expression, newExpressionNode) : expression;
  }

  public static JSExpression replaceExpression(@NotNull JSExpression expression, @NotNull JSExpression newExpression) throws
                                                                                                                       IncorrectOperationException {
    final ASTNode newExpressionNode = newExpression.getNode();
    final ASTNode oldExpressionNode = expression.getNode();
    final PsiElement parentNode = expression.getParent();
    // Despite its name, this is the node of the expression's direct parent, and the old child is
    // swapped for the new one inside it.
    final ASTNode grandParentNode = parentNode.getNode();
    if (grandParentNode == null || oldExpressionNode == null || newExpressionNode == null) return null;
    grandParentNode.replaceChild(
      oldExpressionNode,
      newExpressionNode
    );

    // The parent is reformatted rather than the new expression, so spacing around the inserted
    // expression is adjusted too.
    reformat(parentNode);
    return (JSExpression) newExpressionNode.getPsi();
  }
}
