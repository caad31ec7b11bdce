/*
 * Quick fix that makes a function async. invoke sets the ASYNC modifier through a
 * JSAttributeListWrapper and applies it to the function. It then parses the function's own text
 * again, in a context that matches the kind of function, and replaces the function with the
 * result. The fix text names the function when it has a name.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This quick fix makes JS function asynchronous.
 */
public class ES6MakeFunctionAsyncFix extends LocalQuickFixAndIntentionActionOnPsiElement {

  /**
   * Computed once in the constructor from the function's name at that time.
   */
  private final String myText;

  public ES6MakeFunctionAsyncFix(@NotNull JSFunction element) {
    super(element);
    myText = getQuickFixText(element);
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  @NotNull
  @Override
  @Nls
  public String getFamilyName() {
    return JSBundle.message("js.possibly.async.function.quick.fix.family.name");
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     // When called from inspection this is `null`
                     @SuppressWarnings("NullableProblems") @Nullable("is null when called from inspection")
                       Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The start element is the function given to the constructor, so the cast matches it.
    JSFunction function = (JSFunction)startElement;
    JSAttributeList attributeList = function.getAttributeList();
    JSAttributeListWrapper attributeListWrapper = new JSAttributeListWrapper(attributeList);
    attributeListWrapper.overrideModifier(JSAttributeList.ModifierType.ASYNC, true);
    attributeListWrapper.applyTo(function);
    // After the modifier is applied, the function is rebuilt from its current text and swapped in,
    // so the tree holds a freshly parsed async function.
    function.replace(psiFromText(function, function.getText()));
  }

  /**
   * Picks a parse context that matches the function's kind. Class members are parsed as members,
   * and function expressions as expressions; any other function is parsed as a statement. An
   * object-literal property is wrapped in braces: "async foo() {}" becomes "{async foo() {}}", and
   * its first property is returned.
   */
  private static PsiElement psiFromText(@NotNull JSFunction context,
                                        @NotNull String text) {
    if (context.getParent() instanceof JSClass) {
      return JSChangeUtil.createClassMemberPsiFromTextWithContext(text, context, PsiElement.class);
    }
    if (context instanceof JSFunctionProperty) {
      JSObjectLiteralExpression objectLiteralNode = JSChangeUtil.createExpressionPsiWithContext("{" + text + "}", context, JSObjectLiteralExpression.class);
      assert objectLiteralNode != null : text;
      return objectLiteralNode.getFirstProperty();
    }
    if (context instanceof JSFunctionExpression) {
      JSExpression expression = JSChangeUtil.createExpressionPsiWithContext(text, context, JSExpression.class);
      assert expression != null : text;
      return expression;
    }
    JSElement astNode = JSChangeUtil.createStatementPsiFromTextWithContext(text, context, JSElement.class);
    assert astNode != null : text;
    return astNode;
  }

  /**
   * Anonymous functions fall back to the family-name message, which does not mention a name.
   */
  private static @NotNull String getQuickFixText(@NotNull JSFunction function) {
    String name = function.getName();
    //noinspection DialogTitleCapitalization
    return name != null
           ? JSBundle.message("js.possibly.async.function.quick.fix", name)
           : JSBundle.message("js.possibly.async.function.quick.fix.family.name");
  }
}
