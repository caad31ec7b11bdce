/*
 * Implements safe delete for JavaScript function parameters. findUsages first reports the
 * parameter's own references. It then finds the enclosing function and may widen the target to a
 * whole destructuring parameter, using that element's position in the parameter list as the
 * argument index. It adds JSDoc @param tags that name the parameter, and the argument at that
 * index in each call reached through the function or the variable a function expression is
 * assigned to. Argument usages delete themselves together with a separating comma, and the
 * search-option methods read and write the global RefactoringSettings flags.
 */
package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.documentation.JSDocumentationProcessor;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessor;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegate;
import com.intellij.refactoring.safeDelete.usageInfo.SafeDeleteReferenceSimpleDeleteUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Safe delete of function parameters.
 *
 * Supported cases:
 *   * Delete parameter together with the matching arguments of calls
 *   * Delete a destructuring parameter whose destructurings hold only the deleted element
 *   * Delete only the element when a destructuring has multiple properties/elements
 *   * Delete JSDoc tags like:
 *     * @param {Object} parameterName
 *     * @param {Object} parameterName.property
 */
public class JavaScriptParameterSafeDeleteProcessor implements SafeDeleteProcessorDelegate {
  /**
   * Parameters nested inside destructuring patterns also arrive here, because findUsages decides
   * whether to widen them to the enclosing destructuring parameter.
   */
  @Override
  public boolean handlesElement(PsiElement element) {
    return element instanceof JSParameter;
  }

  @Override
  public NonCodeUsageSearchInfo findUsages(@NotNull PsiElement element,
                                           @NotNull PsiElement @NotNull [] allElementsToDelete,
                                           @NotNull List<UsageInfo> usages) {
    if (!(element instanceof JSParameter)) return null;
    // the parameter's own usages (in the body) are not safe to delete: they are asked about, as for a variable
    SafeDeleteProcessor.findGenericElementUsages(element, usages, allElementsToDelete);
    final var function = PsiTreeUtil.getParentOfType(element, JSFunction.class);
    // Without an enclosing function there are no calls or doc tags to update, so only the body
    // usages collected above are reported.
    if (function == null) return null;

    // if the parameter is a parameter of destructuring, check if we can remove it as well
    final JSParameterListElement parameterToDelete = destructuringParameterIfPossibleToDelete((JSParameter) element);
    // getParameters lists only top-level parameters, so a nested element that could not be widened
    // gives -1, and then calls and doc tags stay untouched. For example, deleting x in function
    // f(a, {x}) widens to the parameter at index 1 and removes the second argument of each call,
    // while deleting x in f(a, {x, y}) gives -1.
    final int parameterIndex = ArrayUtil.find(function.getParameters(), parameterToDelete);
    if (parameterIndex == -1) return null;

    // The name used to match doc tags is the deleted element's own name, even when the target was
    // widened. For "opts", the tags "opts" and "opts.size" match but "optsOld" does not, since the
    // dot is required.
    final String parameterName = ((JSParameter)element).getName();

    // try to also remove related function comments
    final PsiComment funComment = JSDocumentationUtils.findFunctionComment(function);
    if (funComment instanceof JSDocComment) {
      final JSDocTag[] docTags = ((JSDocComment)funComment).getTags();
      for (final JSDocTag tag : docTags) {
        // Tags whose text does not parse to a parameter tag with a name are skipped.
        final JSDocumentationUtils.DocTag docTag = JSDocumentationUtils.getDocTag(tag.getText());
        if (docTag == null) continue;
        if (docTag.type != JSDocumentationProcessor.MetaDocType.PARAMETER) continue;
        if (docTag.matchName == null) continue;
        if (docTag.matchName.equals(parameterName) || docTag.matchName.startsWith(parameterName + '.')) {
          // The true flag marks the tag as safe to delete, so it is removed along with the
          // parameter.
          usages.add(new SafeDeleteReferenceSimpleDeleteUsageInfo(tag, element, true));
        }
      }
    }

    // try to also remove the matching arguments of calls
    final Processor<PsiReference> processFunctionCalls = (reference) -> {
      if (reference instanceof JSReferenceExpression) {
        final var maybeCall = ((JSReferenceExpression)reference).getParent();
        if (maybeCall instanceof JSCallExpression) {
          final JSExpression[] callArgs = ((JSCallExpression)maybeCall).getArguments();
          if (callArgs.length > parameterIndex) {
            usages.add(new SafeDeleteReferenceSimpleDeleteUsageInfo(callArgs[parameterIndex], element, true) {
              @Override
              public void deleteElement() throws IncorrectOperationException {
                var argument = getElement();
                if (isSafeDelete() && argument != null) {
                  final var node = argument.getNode();
                  // Removing only the node would leave a dangling comma, so the argument is
                  // removed along with a separating comma: f(a, b, c) without index 1 becomes f(a,
                  // c).
                  JSChangeUtil.removeRangeWithRemovalOfCommas(node, node.getTreeParent());
                }
              }
            });
          }
        }
      }
      return true;
    };

    ReferencesSearch.search(function).forEach(processFunctionCalls);
    // Calls to a function expression usually go through the variable holding it, as in const f =
    // function(a) {}; f(1), so that variable is searched too when it has a name.
    if (function instanceof JSFunctionExpression) {
      final var maybeAssignedVariable = ((JSFunctionExpression)function).getElementAssignedTo();
      if (maybeAssignedVariable != null && maybeAssignedVariable.getName() != null) {
        ReferencesSearch.search(maybeAssignedVariable).forEach(processFunctionCalls);
      }
    }

    // The always-false condition means no non-code occurrence is treated as lying inside the
    // deleted elements.
    return new NonCodeUsageSearchInfo(Conditions.alwaysFalse(), element);
  }

  /**
   * Walks up from the parameter while the parent is a destructuring pattern. It stops and keeps
   * the parameter as soon as an enclosing array or object holds more than one entry. On the first
   * pass the current node is the parameter itself, so neither check applies. For f({a: [x]}),
   * deleting x reaches the destructuring parameter and the whole parameter goes; for f({a: [x,
   * y]}) only x is deleted.
   */
  @NotNull
  private static JSParameterListElement destructuringParameterIfPossibleToDelete(@NotNull JSParameter parameter) {
    PsiElement rootDestructuring = parameter;
    PsiElement parent = rootDestructuring.getParent();

    while (JSDestructuringUtil.isDestructuring(parent)) {
      if (rootDestructuring instanceof JSDestructuringArray &&
          !JSDestructuringUtil.hasSingleElement(((JSDestructuringArray)rootDestructuring))) {
        return parameter;
      }
      if (rootDestructuring instanceof JSDestructuringObject &&
          !JSDestructuringUtil.hasSingleProperty(((JSDestructuringObject)rootDestructuring))) {
        return parameter;
      }

      rootDestructuring = parent;
      parent = parent.getParent();
    }

    // If the walk ends on something other than a destructuring parameter, only the element itself
    // is deleted.
    if (rootDestructuring instanceof JSDestructuringParameter) {
      return (JSDestructuringParameter)rootDestructuring;
    }

    return parameter;
  }

  @Override
  public Collection<? extends PsiElement> getElementsToSearch(@NotNull PsiElement element, @NotNull Collection<PsiElement> allElementsToDelete) {
    return Collections.singletonList(element);
  }

  @Override
  public Collection<PsiElement> getAdditionalElementsToDelete(@NotNull PsiElement element,
                                                              @NotNull Collection<PsiElement> allElementsToDelete,
                                                              boolean askUser) {
    return null;
  }

  @Override
  public Collection<String> findConflicts(@NotNull PsiElement element, @NotNull PsiElement @NotNull [] allElementsToDelete) {
    return null;
  }

  @Override
  public UsageInfo[] preprocessUsages(Project project, UsageInfo[] usages) {
    return usages;
  }

  @Override
  public void prepareForDeletion(PsiElement element) throws IncorrectOperationException {}

  /**
   * These flags live in the application-wide settings, so a choice made here also applies to other
   * safe deletes that read them.
   */
  @Override
  public boolean isToSearchInComments(PsiElement element) {
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS;
  }

  @Override
  public boolean isToSearchForTextOccurrences(PsiElement element) {
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA;
  }

  @Override
  public void setToSearchInComments(PsiElement element, boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS = enabled;
  }

  @Override
  public void setToSearchForTextOccurrences(PsiElement element, boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA = enabled;
  }
}
