/*
 * Reports parentheses that can be dropped without changing meaning, and offers one quick fix that
 * removes them. It covers three cases: parenthesized JavaScript expressions, parenthesized
 * TypeScript types, and the parameter list of an arrow function. The visitor checks whether the
 * language enables the check and whether the parentheses can go, then registers a problem that
 * holds a RemoveParenthesesFix for the element it found. The fix branches on the element's PSI
 * type, so each of the three shapes is rewritten in its own way.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSElementFactory;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.util.ParenthesesUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRemoveUnnecessaryParenthesesInspection extends JSInspection implements CleanupLocalInspectionTool {
  @Override
  @NotNull
  public String getDisplayName() {
    return JSBundle.message("unnecessary.parentheses.display.name");
  }

  @Override
  @NotNull
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSParenthesizedExpression(final JSParenthesizedExpression expression) {
        // Every visit method first asks the inherited-language helper whether this check applies
        // to the element's language, and stops at once if it does not.
        if (!JSInheritedLanguagesHelper.isRemoveUnnecessaryParenthesesEnabled(expression)) return;
        if (ParenthesesUtils.canRemoveParentheses(expression)) {
          holder.registerProblem(expression, JSBundle.message("unnecessary.parentheses.problem.descriptor"), new RemoveParenthesesFix(expression));
        }
      }

      @Override
      public void visitTypeScriptParenthesizedType(TypeScriptParenthesizedType type) {
        if (!JSInheritedLanguagesHelper.isRemoveUnnecessaryParenthesesEnabled(type)) return;
        // Only the outermost of a run of nested parenthesized types is reported, so a type like
        // ((A)) gives one problem instead of two; the fix then unwraps the whole run at once.
        if (!(type.getParent() instanceof TypeScriptParenthesizedType) && canRemoveParenthesesInType(type)) {
          holder.registerProblem(type, JSBundle.message("unnecessary.parentheses.problem.descriptor"), new RemoveParenthesesFix(type));
        }
        super.visitTypeScriptParenthesizedType(type);
      }

      @Override
      public void visitJSParameterList(JSParameterList list) {
        if (!JSInheritedLanguagesHelper.isRemoveUnnecessaryParenthesesEnabled(list)) return;
        JSFunctionExpression expression = ObjectUtils.tryCast(list.getParent(), JSFunctionExpression.class);
        // All four conditions must hold: the dialect supports arrow functions, the list belongs to
        // an arrow function expression, it really contains a '(' token (a bare single parameter
        // has none), and the utility does not say the parentheses are required.
        if (DialectDetector.hasFeature(list, JSLanguageFeature.ARROW_FUNCTIONS)
            && expression != null
            && expression.isArrowFunction()
            && list.getNode().findChildByType(JSTokenTypes.LPAR) != null
            && !JSPsiImplUtils.parensAroundArrowFunctionParametersRequired(list, expression)) {
          holder.registerProblem(list, JSBundle.message("unnecessary.parentheses.problem.descriptor"), new RemoveParenthesesFix(list));
        }
      }
    };
  }

  /**
   * Decides whether a parenthesized type can lose its parentheses. Flow files always keep them.
   * Outside an enclosing type declaration they can always go. Inside one, they can go only when
   * the parent type binds tighter than the unwrapped inner type. For example, a parent precedence
   * of 3 and an inner precedence of 2 gives 3 > 2, so the parentheses are removable; equal
   * precedences keep them.
   */
  private static boolean canRemoveParenthesesInType(@NotNull TypeScriptParenthesizedType parenthesized) {
    if (DialectDetector.isFlow(parenthesized)) return false;
    PsiElement parent = parenthesized.getParent();
    if (!(parent instanceof JSTypeDeclaration)) return true;
    // Unwrapping can yield null, for example for empty parentheses; in that case nothing is safe
    // to compare, so the parentheses stay.
    JSTypeDeclaration inner = TypeScriptPsiUtil.unparenthesizeType(parenthesized);
    if (inner == null) return false;
    int parentPrecedence = TypeScriptUtil.getTypePrecedence((JSTypeDeclaration)parent);
    if (parentPrecedence > TypeScriptUtil.getTypePrecedence(inner)) return true;
    return false;
  }

  /**
   * One fix type is shared by the three reported shapes; invoke decides which rewrite to apply
   * from the PSI class of the start element.
   */
  private static class RemoveParenthesesFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected RemoveParenthesesFix(@Nullable PsiElement element) {
      super(element);
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return JSBundle.message("remove.unnecessary.parentheses.fix.text");
    }

    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiElement element = startElement;
      if (element instanceof TypeScriptParenthesizedType) {
        TypeScriptParenthesizedType parenthesized = (TypeScriptParenthesizedType)element;
        JSTypeDeclaration inner = TypeScriptPsiUtil.unparenthesizeType(parenthesized);
        if (inner == null) return;
        // The type is rebuilt from the inner type's text and swapped in for the whole
        // parenthesized node, so every nested layer of parentheses is removed in one replace.
        parenthesized.replace(JSChangeUtil.createTypeScriptType(inner.getText(), parenthesized));
        return;
      }
      if (element instanceof JSParameterList) {
        PsiElement first = element.getFirstChild();
        // Strips leading whitespace and every '(' token in front of the first real child. For
        // example, "( a )" loses "(" and " " and leaves "a ) ".
        while (first instanceof PsiWhiteSpace || first.getNode().getElementType() == JSTokenTypes.LPAR) {
          first.delete();
          first = element.getFirstChild();
        }
        PsiElement last = element.getLastChild();
        // Strips trailing whitespace and ')' tokens in the same way, so "a ) " ends up as "a".
        while (last instanceof PsiWhiteSpace || last.getNode().getElementType() == JSTokenTypes.RPAR) {
          last.delete();
          last = element.getLastChild();
        }
        return;
      }
      if (!(element instanceof JSExpression)) {
        return;
      }
      JSExpression expressionToReplaceParenthesisIn = (JSExpression)element;
      // Climbs to the outermost enclosing expression, stopping below a function expression, so
      // that parentheses are removed across the whole expression tree at once rather than only
      // around the reported node.
      while (expressionToReplaceParenthesisIn.getParent() instanceof JSExpression &&
             !(expressionToReplaceParenthesisIn.getParent() instanceof JSFunctionExpression)) {
        expressionToReplaceParenthesisIn = (JSExpression)expressionToReplaceParenthesisIn.getParent();
      }
      JSExpression expressionWithParenthesesRemoved = ParenthesesUtils.removeParentheses(expressionToReplaceParenthesisIn);
      JSElementFactory.replaceExpression(expressionToReplaceParenthesisIn, expressionWithParenthesesRemoved);
    }
  }
}
