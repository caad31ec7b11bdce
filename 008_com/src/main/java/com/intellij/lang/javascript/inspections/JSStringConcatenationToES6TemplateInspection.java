/*
 * Suggests replacing string concatenation with an ES6 template string. Per inspection session it
 * keeps a set of binary expressions that have already been examined, so that each concatenation
 * chain gets at most one problem. The problem is placed on the first operand expression that the
 * conversion helper accepts, and the quick fix is built from the visited node.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.intentions.ES6ConvertToTemplateStringHelper;
import com.intellij.lang.javascript.intentions.ES6CoolRefactoring;
import com.intellij.lang.javascript.intentions.JSStringConcatenationToES6TemplateHelper;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSStringConcatenationToES6TemplateInspection extends JSInspection implements ES6CoolRefactoring {

  /**
   * Session-scoped key for the set of expressions already handled; the visitor creates this set
   * lazily on its first use.
   */
  public final static Key<Set<PsiElement>> KEY = Key.create("JavaScript.String.Concat.To.Template.String");

  @Override
  @NotNull
  protected PsiElementVisitor createVisitor(@NotNull final ProblemsHolder holder,
                                            @NotNull final LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSBinaryExpression(final JSBinaryExpression node) {
        if (!ES6CoolRefactoring.isEs6Compatible(node)) return;

        // Concatenations already inside a template string are skipped entirely.
        if (PsiTreeUtil.getParentOfType(node, JSStringTemplateExpression.class) != null) return;
        Set<PsiElement> data = session.getUserData(KEY);

        if (data == null) {
          data = new HashSet<>();
          session.putUserData(KEY, data);
        }

        // A node that an earlier visit recorded as part of another chain is skipped, which avoids
        // duplicate reports.
        if (data.contains(node)) return;

        List<JSExpression> list = JSStringConcatenationToES6TemplateHelper.findExpressionsList(node);
        if (list == null) return;
        Collections.reverse(list);

        // Once one expression of the chain has been reported, the rest are only recorded and not
        // tested again. In the reversed list, the first expression the helper marks valid is the
        // one that gets highlighted.
        boolean foundReported = false;
        for (JSExpression expression : list) {
          // Meeting an expression that is already recorded ends the whole visit, and any
          // expressions after it in the list are left unrecorded.
          if (data.contains(expression)) return;
          if (!foundReported) {
            ES6ConvertToTemplateStringHelper helper = new ES6ConvertToTemplateStringHelper(expression);
            helper.process();

            if (helper.isValid()) {
              foundReported = true;
              holder.registerProblem(expression, JSBundle.message(
                "js.replace.string.concatenation.with.es6.template.inspection.name"), new JSStringConcatenationToES6TemplateQuickFix(node));
            }
          }
          data.add(expression);
        }
      }
    };
  }
}
