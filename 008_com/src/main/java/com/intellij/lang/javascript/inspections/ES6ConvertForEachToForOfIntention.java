/*
 * Rewrites a statement-level `x.forEach(f)` call into an ES6 `for (const v of x) {}` loop, where f
 * is an inline function or a reference to one with at most one parameter. isAvailable finds the
 * call from the caret element through findFunctionCall and checks its shape. invoke repeats that
 * lookup and asserts what the check guaranteed, so it depends on isAvailable having returned true.
 * For an inline function the body is copied into the loop, with its own return statements
 * rewritten. For a function reference the loop body just calls that function by name.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.intentions.ES6CoolRefactoring;
import com.intellij.lang.javascript.intentions.JavaScriptIntention;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.util.JSFunctionsRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ConvertForEachToForOfIntention extends JavaScriptIntention implements ES6CoolRefactoring {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The element must pass the base intention check, sit in code that accepts ES6, and have the
    // forEach shape checked below.
    return super.isAvailable(project, editor, element) && ES6CoolRefactoring.isEs6Compatible(element) && isAvailable(element);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    JSCallExpression callExpression = findFunctionCall(element);
    assert callExpression != null;
    PsiElement jsStatement = JSUtils.getParentSkipParentheses(callExpression);
    assert jsStatement != null;
    JSFunction function = getFunction(callExpression);
    assert function != null;
    // The parameter text is used verbatim, so a destructuring pattern carries over as the loop
    // binding; with no parameter the loop variable is named "ignored".
    String loopVariableText = function.getParameters().length > 0 ? function.getParameters()[0].getText() : "ignored";
    // The cast holds because isForEachCall required a reference method expression with a non-null
    // qualifier, the collection being iterated.
    JSExpression collectionExpression = ((JSReferenceExpression)callExpression.getMethodExpression()).getQualifier();
    assert collectionExpression != null;
    // Example: `items.forEach(item => ...)` yields "for (const item of items) {}".
    String text = String.format("for (const %s of %s) {}", loopVariableText, collectionExpression.getText());
    // The loop is parsed with the call as context, and the resulting for-of is requested as a
    // JSForInStatement.
    JSForInStatement forInStatement = JSChangeUtil.createStatementPsiFromTextWithContext(text, callExpression, JSForInStatement.class);
    assert forInStatement != null;
    JSBlockStatement forOfBlockBody = (JSBlockStatement)forInStatement.getBody();
    assert forOfBlockBody != null;
                
    String semicolon = JSCodeStyleSettings.getSemicolon(function);

    // A reference argument is not inlined. `items.forEach(log)` becomes a loop whose body is
    // `log(item)`, or `log(ignored)` when log has no parameter.
    if (callExpression.getArguments()[0] instanceof JSReferenceExpression) {
      String callText = String.format("%s(%s)%s", callExpression.getArguments()[0].getText(), loopVariableText, semicolon);
      JSStatement callStatement = JSChangeUtil.createStatementPsiFromTextWithContext(callText, callExpression, JSStatement.class);
      assert callStatement != null;
      // The call goes after the block's first child, the opening brace, so it lands inside the
      // braces.
      JSChangeUtil.doAddAfter(forOfBlockBody, callStatement, forOfBlockBody.getFirstChild());
    }
    else {
      // copyFunctionBody returns a new block, and it is reassigned so the return scan walks the
      // copied statements, not the callback's.
      forOfBlockBody = JSFunctionsRefactoringUtil.copyFunctionBody(function, forOfBlockBody);
      for (JSReturnStatement returnStatement : getReturnStatements(forOfBlockBody)) {
        JSExpression returnExpression = returnStatement.getExpression();
        if (returnExpression == null) {
          // A bare return ended one callback invocation, which is what continue does for one loop
          // iteration.
          JSStatement breakStatement = JSChangeUtil.createStatementPsiFromTextWithContext("continue" + semicolon, returnStatement, JSStatement.class);
          returnStatement.replace(breakStatement);
        }
        else {
          // forEach discards the callback's result, so `return g(x);` keeps only its side effects
          // as `g(x);`.
          JSStatement expressionStatement = JSChangeUtil
            .createStatementPsiFromTextWithContext(returnExpression.getText() + semicolon, returnStatement, JSStatement.class);
          returnStatement.replace(expressionStatement);
        }
      }
    }

    // The whole enclosing statement is replaced last, so every fragment above was still created
    // against the original call as context.
    jsStatement.replace(forInStatement);
  }

  @SuppressWarnings("SimplifiableIfStatement")
  private static boolean isAvailable(@NotNull PsiElement element) {
    JSCallExpression callExpression = findFunctionCall(element);
    // The call must be a whole statement, so a use such as `const r = a.forEach(f)` is not
    // offered.
    if (callExpression == null || !isForEachCall(callExpression)
        || !(JSUtils.getParentSkipParentheses(callExpression) instanceof JSStatement)) {
      return false;
    }
    JSFunction function = getFunction(callExpression);
    // Index or array parameters have no counterpart in a for-of loop, so callbacks taking two or
    // more are refused.
    return function != null && function.getParameters().length <= 1;
  }

  @Nullable
  private static JSFunction getFunction(@NotNull JSCallExpression callExpression) {
    // Index 0 exists because isForEachCall, checked first in isAvailable, demands exactly one
    // argument.
    JSExpression argument = callExpression.getArguments()[0];
    if (argument instanceof JSFunctionExpression) {
      return (JSFunction)argument;
    }
    if (argument instanceof JSReferenceExpression) {
      return JSPsiImplUtils.getPossibleFunction(((JSReferenceExpression)argument).resolve());
    }
    return null;
  }

  private static boolean isForEachCall(@NotNull JSCallExpression callExpression) {
    JSExpression methodExpression = callExpression.getMethodExpression();
    // `forEach(f)` has no qualifier to iterate, and `a.forEach(f, thisArg)` has two arguments, so
    // both are rejected.
    return methodExpression instanceof JSReferenceExpression
           && "forEach".equals(((JSReferenceExpression)methodExpression).getReferenceName())
           && ((JSReferenceExpression)methodExpression).getQualifier() != null
           && callExpression.getArguments().length == 1;
  }

  @NotNull
  private static Collection<JSReturnStatement> getReturnStatements(@NotNull JSBlockStatement forOfBlockBody) {
    final List<JSReturnStatement> returnStatements = new ArrayList<JSReturnStatement>();
    // The walk skips nested functions and, through skipLambdas, arrow functions, so returns that
    // belong to inner callbacks stay untouched.
    forOfBlockBody.accept(new JSRecursiveWalkingElementSkippingNestedFunctionsVisitor() {
      @Override
      protected boolean skipLambdas() {
        return true;
      }

      @Override
      public void visitJSReturnStatement(JSReturnStatement node) {
        // Returns are only collected here and replaced afterwards in invoke, so the tree is not
        // modified during the walk.
        super.visitJSReturnStatement(node);
        returnStatements.add(node);
      }
    });
    return returnStatements;
  }

  @Nullable
  private static JSCallExpression findFunctionCall(@NotNull PsiElement element) {
    if (element instanceof JSCallExpression) {
      return (JSCallExpression)element;
    }
    // A caret on punctuation or an operator is first moved to its parent node.
    if (Holder.PRIMITIVES.contains(element.getNode().getElementType()) || JSTokenTypes.OPERATIONS.contains(element.getNode().getElementType()))
    {
      element = element.getParent();
    }
    // A caret on a name such as `forEach` moves up to its reference expression, e.g.
    // `items.forEach`.
    if (element.getNode().getElementType() == JSTokenTypes.IDENTIFIER) {
      element = element.getParent();
    }
    if (JSTokenTypes.LITERALS.contains(element.getNode().getElementType()) && element.getParent() instanceof JSLiteralExpression) {
      element = element.getParent();
    }

    // Walks up through enclosing non-reference expressions until a reference is met or the
    // expressions end.
    while (element instanceof JSExpression && !(element instanceof JSReferenceExpression)) {
      element = element.getParent();
    }
    if (element instanceof JSReferenceExpression) {
      // The reference's top reference parent is returned only when it is a call expression,
      // otherwise the lookup yields null.
      PsiElement call = JSResolveUtil.getTopReferenceParent(element);
      if (call instanceof JSCallExpression) {
        return (JSCallExpression)call;
      }
    }
    return null;
  }

  @NotNull
  @Override
  public String getText() {
    return JSBundle.message("js.convert.for.each.to.for.of.intention.text");
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return JSBundle.message("js.convert.for.each.to.for.of.intention.family");
  }

  /**
   * The token set lives in a nested class, so it is built when Holder is first used.
   */
  private static class Holder {
    // Token types at the caret that are stepped over to reach the enclosing expression
    private static final TokenSet PRIMITIVES = TokenSet.create(JSTokenTypes.DOT, JSTokenTypes.ELVIS, JSElementTypes.DOT_SHARP, JSTokenTypes.COMMA, JSTokenTypes.LBRACKET,
                                                               JSTokenTypes.RBRACKET, JSTokenTypes.LPAR, JSTokenTypes.RPAR);
  }
}
