/*
 * Reports calls inside an async function whose callee resolves only to async functions with a
 * known type, when the call's result is used without `await`. The visitor first requires the
 * dialect to support async/await, then asks needProcess whether the call's context counts as an
 * unawaited use, and then resolves the callee and checks every valid target. The problem carries
 * an ES6InsertAwaitFix that is told whether the callee is an async generator, and the message
 * changes when such a call is the direct child of a for-in/of statement.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.validation.fixes.ES6InsertAwaitFix;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6MissingAwaitInspection extends JSInspection {
  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder,
                                            final LocalInspectionToolSession session) {
    final JSElementVisitor visitor = new JSElementVisitor() {
      @Override
      public void visitJSCallExpression(final JSCallExpression node) {
        if (!DialectDetector.hasFeature(node, JSLanguageFeature.ASYNC_AWAIT)) return;
        super.visitJSCallExpression(node);

        // Enclosing parentheses are skipped so that `(foo())` passed as an argument is judged by
        // the argument list, not by the parenthesized wrapper.
        final JSExpression parent = JSPsiImplUtils.getTopmostParenthesizedOrSelf(node);
        if (!needProcess(parent, parent.getParent())) return;

        final PsiElement lexicalScopeOrFile = JSUseScopeProvider.getLexicalScopeOrFile(node);

        // Calls whose nearest lexical scope is the file rather than a function are never reported.
        if (!(lexicalScopeOrFile instanceof JSFunction)) return;

        if (!ES6PsiUtil.isAsyncContext(((JSFunction)lexicalScopeOrFile))) return;

        boolean asyncGeneratorContext = ES6PsiUtil.isGeneratorContext(((JSFunction)lexicalScopeOrFile));

        final JSExpression methodExpression = node.getMethodExpression();
        boolean asyncFunctionSignature = false;
        boolean asyncGeneratorSignature = false;
        // Callees that are not plain references, such as the call result in `f()()`, cannot be
        // resolved here and are skipped.
        if (!(methodExpression instanceof JSReferenceExpression)) return;

        final ResolveResult[] resolveResults = ((JSReferenceExpression)methodExpression).multiResolve(false);
        // Each valid result must be an async function with a strict or function-inheriting type.
        // The first valid result that fails returns without a report, so one non-async candidate
        // suppresses the warning. Invalid results are ignored, and if every result is invalid the
        // flag stays false and the check at 84 returns.
        for (ResolveResult result : resolveResults) {
          if (!result.isValidResult()) continue;

          PsiElement element = result.getElement();
          if (element != null && !(element instanceof JSFunction)) {
            element = JSPsiImplUtils.calculatePossibleFunction(element, methodExpression, true);
          }

          if (element instanceof JSFunction && ES6PsiUtil.isAsyncContext(((JSFunction)element))) {
            final JSType type = JSResolveUtil.getExpressionJSType(methodExpression);
            // A callee type that is neither from a strict source nor a function type is treated as
            // too uncertain to report.
            if (type != null && (type.getSource().isStrict() || isSimpleFunctionType(type))) {
              asyncFunctionSignature = true;
              // With several matching candidates, the generator flag reflects the last one.
              asyncGeneratorSignature = ES6PsiUtil.isGeneratorContext(((JSFunction)element));
              continue;
            }
          }
          return;
        }

        if (!asyncFunctionSignature) return;

        // In an async generator, `yield* asyncGen()` delegates to the callee, so no await is
        // missing there.
        if (asyncGeneratorSignature && asyncGeneratorContext) {
          PsiElement grandParent = parent.getParent();
          if (grandParent instanceof JSYieldExpression && ((JSYieldExpression)grandParent).isIterable()) {
            return;
          }
        }

        holder.registerProblem(node, JSBundle.message((asyncGeneratorSignature && parent.getParent() instanceof JSForInStatement) ?
                              "js.missing.await.symbol.inspection.for.generator.name"
                              : "js.missing.await.symbol.inspection.name"), new ES6InsertAwaitFix(node, asyncGeneratorSignature));
      }
    };
    return visitor;
  }

  /**
   * False for null and for any type other than a JSTypeImpl that inherits Function.
   */
  private static boolean isSimpleFunctionType(@Nullable final JSType type) {
    return type instanceof JSTypeImpl && ((JSTypeImpl) type).inheritsFunction();
  }

  /**
   * Returns false when the parent is null, an argument list, an assignment, a reference such as
   * `f().then`, or the file. It also returns false for the collection of a for-await loop, an
   * await operand and the initializer of a variable with a type element. Array literals and
   * conditional branches are transparent: the recursion climbs to the next non-parenthesized
   * parent but keeps the original node, so `[f()]` is judged by where the array sits.
   */
  private static boolean needProcess(@NotNull JSExpression node, @Nullable PsiElement parent) {
    if (parent != null &&
        !(parent instanceof JSArgumentList) &&
        !(parent instanceof JSAssignmentExpression) &&
        !(parent instanceof JSReferenceExpression) &&
        !(parent instanceof JSFile)
       ) {
      if (parent instanceof JSForInStatement &&
          ((JSForInStatement) parent).isForAwait() &&
          ((JSForInStatement)parent).getCollectionExpression() == node) {
        return false;
      }

      if (ES6PsiUtil.isAwaitExpression(parent)) return false;

      if (parent instanceof JSVariable && ((JSVariable)parent).getTypeElement() != null) return false;

      if (parent instanceof JSArrayLiteralExpression) {
        return needProcess(node, JSUtils.getParentSkipParentheses(parent));
      } else if (parent instanceof JSConditionalExpression) {
        final JSConditionalExpression parentExpression = (JSConditionalExpression)parent;
        // A call used as the condition itself is reported at once, without looking further up.
        if (parentExpression.getCondition() == node) return true;
        return needProcess(node, JSUtils.getParentSkipParentheses(parent));
      }

      return true;
    }
    return false;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return JSBundle.message("js.missing.await.symbol.inspection.name");
  }
}
