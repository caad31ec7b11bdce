/*
 * Offers to swap the two arguments of a call. The caret must be on the argument list or on one of
 * its direct children. The callee must resolve to a function with exactly two parameters whose
 * simple types are equivalent, or both absent. isAvailable also sets the menu text, showing each
 * argument cut to 20 characters. invoke does no checks of its own. It relies on isAvailable having
 * accepted the element, builds a throwaway call with the argument texts reversed, and puts its
 * argument list in place of the original one.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class  JSSwapMethodCallArgumentsIntention extends JavaScriptIntention {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    // A caret on an argument or a parenthesis climbs one level to the list; anything nested deeper
    // is rejected below.
    if (!(element instanceof JSArgumentList)) {
      element = element.getParent();
    }
    if (!(element instanceof JSArgumentList)) {
      return false;
    }

    JSArgumentList callArguments = (JSArgumentList)element;
    final JSExpression[] arguments = callArguments.getArguments();
    // Exactly two arguments: f(a) or f(a, b, c) is rejected.
    if (arguments.length != 2) return false;
    if (!(element.getParent() instanceof JSCallExpression)) return false;
    JSCallExpression call = (JSCallExpression)element.getParent();
    final JSExpression methodExpression = call.getMethodExpression();
    if (!(methodExpression instanceof JSReferenceExpression)) return false;
    PsiElement resolve = ((JSReferenceExpression)methodExpression).resolve();
    // Unresolvable callees, or ones resolving to something other than a function, make the action
    // unavailable.
    if (!(resolve instanceof JSFunction)) return false;
    JSFunction function = (JSFunction)resolve;
    final JSParameterList parameterList = function.getParameterList();
    if (parameterList == null) return false;
    final JSParameterItem[] parameters = parameterList.getParameters();
    if (parameters.length != 2) return false;
    final JSType t1 = parameters[0].getSimpleType();
    final JSType t2 = parameters[1].getSimpleType();
    // Both types null passes, exactly one null fails, otherwise isEquivalentTo decides; parameters
    // typed number and string would reject the swap.
    if (t1 == null ? t2 != null : !t1.isEquivalentTo(t2, null)) return false;

    // The third argument appends an ellipsis when the argument text is longer than 20 characters.
    setText(JSBundle.message("js.swap.$0.and.$1", StringUtil.first(arguments[0].getText(), 20, true), StringUtil.first(arguments[1].getText(), 20, true)));
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    if (!(element instanceof JSArgumentList)) {
      element = element.getParent();
    }
    JSArgumentList callArguments = (JSArgumentList)element;
    final JSExpression[] arguments = callArguments.getArguments();

    // For arguments a and b this parses "f(b, a);" in the original list's context; only the
    // resulting argument list is used.
    JSCallExpression expression = JSChangeUtil.createExpressionPsiWithContext(
      "f(" + arguments[1].getText() + ", " + arguments[0].getText() + ");", callArguments, JSCallExpression.class
    );
    JSArgumentList args = expression.getArgumentList();
    // Only the list is replaced, so the callee expression and the surrounding code stay as they
    // were.
    callArguments.replace(args);
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.swap.arguments");
  }
}
