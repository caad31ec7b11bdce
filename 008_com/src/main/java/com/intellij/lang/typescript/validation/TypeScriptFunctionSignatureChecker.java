/*
 * Checks TypeScript calls and `new` expressions against their resolved signatures, adding
 * TypeScript rules on top of the base JavaScript signature checker. For `new` expressions,
 * resolution results are walked through import statements to the elements they refer to, and a
 * visited set stops cycles. Creating abstract classes or interfaces is reported before the base
 * checker runs. Union types count as callable only if every member type is. Problems on calls
 * whose reference does not resolve strictly are downgraded to weak warnings.
 */
package com.intellij.lang.typescript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.validation.JSFunctionSignatureChecker;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.lang.javascript.validation.ValidateTypesUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class TypeScriptFunctionSignatureChecker extends JSFunctionSignatureChecker {
  public TypeScriptFunctionSignatureChecker(JSTypeChecker typeChecker) {
    super(typeChecker);
  }

  @Override
  protected void registerProblem(JSCallExpression node, String message, LocalQuickFix... fixes) {
    // The problem is anchored where the shared utility chooses for this call and its argument
    // list. It stays an error unless the callee is a reference that TypeScript does not resolve
    // strictly; then it becomes a weak warning.
    PsiElement place = ValidateTypesUtil.getPlaceForSignatureProblem(node, node.getArgumentList());
    ProblemHighlightType problemHighlightType = ProblemHighlightType.GENERIC_ERROR;
    final JSExpression expression = node.getMethodExpression();
    if (expression instanceof JSReferenceExpression &&
        !TypeScriptUtil.resolveIsStrict((JSReferenceExpression)expression)) {
      problemHighlightType = ProblemHighlightType.WEAK_WARNING;
    }

    myTypeChecker.registerProblem(place, message, problemHighlightType, fixes);
  }

  @Override
  protected boolean isCallableType(boolean isConstructor, @NotNull JSType type, PsiElement context) {
    // A union is rejected as soon as one member fails the recursive check. If every member passes,
    // the union is still handed to the base check as a whole.
    if (type instanceof JSUnionType) {
      for (JSType t : ((JSUnionType)type).getTypes()) {
        if (!isCallableType(isConstructor, t, context)) {
          return false; // union type is actual only in case when every its type is callable
        }
      }

    }

    return super.isCallableType(isConstructor, type, context);
  }

  @Override
  protected boolean obtainNextMatchedParams(int[] usedParams, JSParameterItem[] parameters) {
    // Always answers false, so this checker never offers the base class a further set of matched
    // parameters.
    return false;
  }

  private boolean processMethodExpressionResolveResult(JSCallExpression node,
                                                       JSReferenceExpression reference,
                                                       PsiElement resolveResult,
                                                       JSType type,
                                                       @NotNull Set<PsiElement> visited) {
    // Only `new` expressions get the extra abstract and interface checks. Plain calls go straight
    // to the base processing.
    if (node instanceof JSNewExpression) {
      if (resolveResult instanceof TypeScriptImportStatement) {
        for (PsiElement el : ((TypeScriptImportStatement)resolveResult).findReferencedElements()) {
          // `visited` is shared across the whole recursion. An element reached through two
          // imports, or an import cycle, is processed only once. If any nested call returns true,
          // this level returns false without reaching the base processing.
          if (visited.add(el)) {
            boolean stop = processMethodExpressionResolveResult(node, reference, el, type, visited);
            if (stop) return false;
          }
        }
      }
      else if (resolveResult instanceof TypeScriptClass) {
        // When an abstract class or interface has already been reported, this returns false and
        // skips the base processing, so the same `new` is not also checked as an ordinary call.
        if (checkClassInstantiate(node, resolveResult)) return false;
      }
      else {
        final JSType valuableType = JSTypeUtils.getValuableType(type);
        if (valuableType instanceof JSResolvableType) {
          final JSResolvedTypeInfo resolvedType = ((JSResolvableType)valuableType).resolveType();
          // This branch runs when resolution gave neither an import nor a class, so abstractness
          // is read from the resolved type. After reporting, it still falls through to the base
          // processing.
          if (resolvedType.isAbstract()) {
            myTypeChecker.registerProblem(node, JSBundle
                                            .message("typescript.validation.message.abstract.class.be.created", valuableType.getTypeText()),
                                          null);
          }
        }
      }
    }

    return super.processMethodExpressionResolveResult(node, reference, resolveResult, type);
  }

  @Override
  protected boolean processMethodExpressionResolveResult(JSCallExpression node,
                                                         JSReferenceExpression reference,
                                                         PsiElement resolveResult,
                                                         JSType type) {
    // Each top-level resolution result starts with an empty visited set.
    return processMethodExpressionResolveResult(node, reference, resolveResult, type, ContainerUtil.newHashSet());
  }

  private boolean checkClassInstantiate(JSCallExpression node, PsiElement resolveResult) {
    // Results that are not classes are never reported here. The abstract test comes first, so a
    // class flagged both ways gets the abstract-class message.
    if (resolveResult instanceof JSClass) {
      final JSClass psiClass = (JSClass)resolveResult;
      if (TypeScriptPsiUtil.isAbstractElement(psiClass)) {
        myTypeChecker.registerProblem(node,
                                      JSBundle.message("typescript.validation.message.abstract.class.be.created", psiClass.getName()),
                                      null);
        return true;
      }
      else if (psiClass.isInterface()) {
        myTypeChecker.registerProblem(node, JSBundle.message("javascript.interface.can.not.be.instantiated.message"), null);
        return true;
      }
    }
    return false;
  }
}
