/*
 * Quick fix that puts a qualifier in front of an unqualified JavaScript expression: 'this.' in
 * instance context, or the enclosing class name in static context. The constructor records the
 * expression and whether its context is static, and both getName and applyFix read that flag.
 * applyFix chooses the qualifier and calls insertQualifier, which builds the qualified text, swaps
 * it into the tree inside a write action and returns the new node. insertThisQualifier is a
 * shortcut for callers that always want 'this'.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.validation.fixes.FixAndIntentionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

import org.jetbrains.annotations.NotNull;

public class JSInsertThisFix extends FixAndIntentionAction {

  /**
   * Decided once, at construction, from the expression's context; it picks both the shown name and
   * the qualifier.
   */
  private final boolean myStatic;

  public JSInsertThisFix(JSExpression expression) {
    registerElementRefForFix(expression, null);
    myStatic = JSResolveUtil.calculateStaticFromContext(expression);
  }

  @NotNull
  public String getName() {
    return JSBundle.message(myStatic ? "insert.class.fix.name" : "insert.this.keyword.fix.name");
  }

  public boolean startInWriteAction() {
    return true;
  }

  protected void applyFix(final Project project, PsiElement element, PsiFile file, Editor editor) {
    final CodeStyleManager styleManager = CodeStyleManager.getInstance(project);
    styleManager.performActionWithFormatterDisabled(() -> {
      String qualifier = "this";
        // In static context the class name stands in for 'this', so foo inside class Foo becomes
        // Foo.foo; with no class, or a class without a name, 'this' is kept.
        if (myStatic) {
          JSClass clazz = JSResolveUtil.getClassOfContext(element);
          if (clazz != null && clazz.getName() != null) {
            qualifier = clazz.getName();
          }
        }
      insertQualifier((JSExpression)element, editor, qualifier);
    });
  }

  public static JSExpression insertThisQualifier(JSExpression expression, Editor editor) {
    return insertQualifier(expression, editor, "this");
  }

  public static JSExpression insertQualifier(JSExpression expression, Editor editor, final String qualifier) {
    ApplicationManager.getApplication().isDispatchThread();
    final Ref<JSExpression> result = Ref.create(expression);
    ApplicationManager.getApplication().runWriteAction(() -> {
      CommandProcessor.getInstance().runUndoTransparentAction(() -> {
        // The new expression is parsed from text in the original's context, so with qualifier this
        // and text x the node is this.x.
        final ASTNode astNode = JSChangeUtil.createExpressionWithContext(qualifier + "." + expression.getText(), expression);
        // The swap goes through the parent's AST node, so the expression must still have a parent
        // here.
        expression.getParent().getNode().replaceChild(expression.getNode(), astNode);
        final PsiDocumentManager manager = PsiDocumentManager.getInstance(astNode.getPsi().getProject());
        // Flushes pending PSI changes into the editor's document so that later edits see the new
        // text.
        manager.doPostponedOperationsAndUnblockDocument(editor.getDocument());
        result.set((JSExpression)astNode.getPsi());
      });
    });
    // Holds the inserted node, or the original expression if the write action did not set it.
    return result.get();
  }
}
