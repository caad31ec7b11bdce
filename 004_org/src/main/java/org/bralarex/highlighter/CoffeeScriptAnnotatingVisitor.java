/*
 * Adapts JavaScript annotation to CoffeeScript: it colours parameters whose text starts with "@"
 * inside functions that CoffeeScriptUtil allows to hold implicit properties, skips return
 * statement validation, and skips reference validation when
 * CoffeeScriptArgumentsOutsideFunctionInspection.argumentsOutsideFunction matches. It also reports
 * an error for a DOT token that begins a new line after a qualifier ending in an EXIST token. The
 * nested signature checker treats optional constructor parameters as not mandatory, reports count
 * problems as exact or ranged messages, and skips argument checks whenever a splat is involved.
 */
package org.bralarex.highlighter;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.lang.javascript.validation.JSFunctionSignatureChecker;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.lang.javascript.validation.ValidateTypesUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import org.bralarex.CoffeeScriptUtil;
import org.bralarex.CsBundle;
import org.bralarex.codeinsight.inspections.CoffeeScriptArgumentsOutsideFunctionInspection;
import org.bralarex.lang.lexer.CoffeeScriptTokenTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoffeeScriptAnnotatingVisitor extends JSAnnotatingVisitor {
  public CoffeeScriptAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    super(psiElement, holder);
  }

  @Override
  public void visitJSParameter(final JSParameter node) {
    super.visitJSParameter(node);
    // Only parameters whose text begins with "@" are coloured; the base visitor has already run
    // for every parameter.
    if (node.getText().startsWith("@")) {
      final JSFunction function = (JSFunction)PsiTreeUtil.getParentOfType(node, JSFunctionExpression.class);
      // No enclosing function expression, or one that cannot hold implicit properties, leaves the
      // parameter with only the base annotations.
      if (function == null || !CoffeeScriptUtil.canHoldImplicitProperties(function)) {
        return;
      }
      // An info annotation with a null message changes only the colour, and only of the
      // parameter's last child.
      myHolder.createInfoAnnotation(node.getLastChild(), null).setTextAttributes(CoffeeScriptSyntaxHighlighter.GLOBAL_VARIABLE);
    }
  }

  // Return statements are not validated.
  @Override
  public void visitJSReturnStatement(@NotNull JSReturnStatement node) {

  }

  @Override
  public void visitJSReferenceExpression(JSReferenceExpression expression) {
    // Returning before super skips all base reference validation for this expression.
    if (CoffeeScriptArgumentsOutsideFunctionInspection.argumentsOutsideFunction(expression)) {
      return;
    }
    super.visitJSReferenceExpression(expression);
  }

  @Override
  public void visitElement(PsiElement element) {
    if (PsiUtilCore.getElementType(element) == CoffeeScriptTokenTypes.DOT) {
      final PsiElement parent = element.getParent();
      if (parent instanceof JSReferenceExpression) {
        PsiElement elementBefore = element.getPrevSibling();
        // Only whitespace containing a newline counts, i.e. the dot starts a continuation line.
        if (elementBefore instanceof PsiWhiteSpace && elementBefore.getText().contains("\n")) {
          JSExpression qualifier = ((JSReferenceExpression)parent).getQualifier();
          if (qualifier != null) {
            PsiElement lastQualifierElement = qualifier.getLastChild();
            // For example a qualifier ending in an EXIST token followed by a line break and ".b"
            // gets the error below on the dot.
            if (PsiUtilCore.getElementType(lastQualifierElement) == CoffeeScriptTokenTypes.EXIST) {
              myHolder.createErrorAnnotation(element, "unexpected .");
            }
          }
        }
      }
    }
    // Called in every case so the base checks still run after the DOT check.
    super.visitElement(element);
  }

  public static class CoffeeScriptFunctionSignatureChecker extends JSFunctionSignatureChecker {

    public CoffeeScriptFunctionSignatureChecker(JSTypeChecker typeChecker) {
      super(typeChecker);
    }

    @Override
    protected void registerProblem(JSCallExpression expression, String message, LocalQuickFix... fixes) {
      // ValidateTypesUtil chooses where in the call or its argument list the problem is anchored.
      PsiElement place = ValidateTypesUtil.getPlaceForSignatureProblem(expression, expression.getArgumentList());
      // The null highlight type is cast so the call resolves to the overload taking a
      // ProblemHighlightType.
      myTypeChecker.registerProblem(place, message, (ProblemHighlightType)null, fixes);
    }

    @Override
    public void checkConstructorCall(@NotNull JSCallExpression node, @NotNull JSClass target) {
      JSFunction constructor = target.getConstructor();
      // A class without a constructor gets no argument count check.
      if (constructor != null) {
        // Starts from all parameter variables and subtracts each optional one, e.g. three
        // parameters with one optional gives two mandatory.
        int mandatoryParameters = constructor.getParameterVariables().length;
        for (JSParameter parameterVariable : constructor.getParameterVariables()) {
          if (parameterVariable.isOptional()) {
            mandatoryParameters--;
          }
        }

        // The upper bound is the constructor's full parameter count, so with two mandatory of
        // three, two or three arguments pass.
        reportProblemIfNotExpectedCountOfParameters(
          node,
          mandatoryParameters,
          constructor.getParameters().length
        );
      }
    }

    public void reportProblemIfNotExpectedCountOfParameters(JSCallExpression node, int leastCount, final int maxCount) {
      JSExpression[] arguments = node.getArguments();
      // With leastCount 2 and maxCount 3, one or four arguments are reported; two or three are
      // accepted.
      if (arguments.length < leastCount || arguments.length > maxCount) {
        // Equal bounds use the exact-count message from JSBundle; differing bounds use the range
        // message from CsBundle.
        if (leastCount == maxCount) {
          registerProblem(node, JSBundle.message("javascript.invalid.number.of.parameters", leastCount));
        } else {
          registerProblem(node, CsBundle.message("inspection.invalid.number.of.parameters.range", leastCount, maxCount));
        }
      }
    }

    @Override
    protected void checkCallParameters(@NotNull JSCallExpression call, @Nullable PsiElement callTarget, @NotNull LocalQuickFix[] quickFixes) {
      // calls involving splat parameters or arguments are skipped
      if (callTarget instanceof JSFunction) {
        // Any single splat parameter on the target ends the check before the argument list is
        // looked at.
        JSParameter[] parameterVariables = ((JSFunction)callTarget).getParameterVariables();
        for (JSParameter parameterVariable : parameterVariables) {
          final ASTNode parameterElement = parameterVariable.getNode();
          // findChildByType looks only at direct children of the parameter's node.
          if (parameterElement.findChildByType(CoffeeScriptTokenTypes.SPLAT) != null) {
            return;
          }
        }
      }
      JSArgumentList argumentList = call.getArgumentList();
      // A splat among the argument list's direct children also skips the check; a call without an
      // argument list falls through.
      if (argumentList != null && argumentList.getNode().findChildByType(CoffeeScriptTokenTypes.SPLAT) != null) {
        return;
      }

      // Reached only when neither the target's parameters nor the call's arguments contain a
      // splat.
      super.checkCallParameters(call, callTarget, quickFixes);
    }

  }
}
