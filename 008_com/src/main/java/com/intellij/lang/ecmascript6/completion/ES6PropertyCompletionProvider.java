/*
 * Offers completion for the name part of an object property, reached through the property's own
 * property-name reference. If the overrides-completion setting is on, a transformer runs over the
 * computed items. It drops private and protected functions and turns other functions into
 * method-implementation items when the property sits in an object literal or class; other items
 * pass unchanged.
 */
package com.intellij.lang.ecmascript6.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.completion.JSReferenceCompletionContributor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPropertyNameReference;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider of completions variants for {@link com.intellij.lang.ecmascript6.psi.ES6Property} reference
 */
public class ES6PropertyCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiElement parent = parameters.getPosition().getParent();
    // The provider is only valid for a reference directly inside an ES6Property; both shapes are
    // asserted.
    assert parent instanceof JSReferenceExpression;
    JSReferenceExpression referenceExpression = (JSReferenceExpression)parent;
    PsiElement grandParent = referenceExpression.getParent();
    assert grandParent instanceof ES6Property;
    PsiElement firstElement = grandParent.getNode().getFirstChildNode().getPsi();
    // Variants are offered only when the reference is the property's first child, the name
    // position.
    if (firstElement.isEquivalentTo(referenceExpression)) {
      PsiReference[] parentReferences = grandParent.getReferences();
      if (parentReferences.length > 0) {
        // Only the first of the property's references is used, and only if it is a property-name
        // reference.
        PsiReference parentReference = ArrayUtil.getFirstElement(parentReferences);
        if (parentReference instanceof JSPropertyNameReference) {
          boolean useOverridesCompletion = JSApplicationSettings.getInstance().isUseOverridesCompletion();
          JSReferenceCompletionContributor.calcPropertyNameReferenceVariants((JSPropertyNameReference)parentReference, parameters,
                                                                             result, !useOverridesCompletion ? null : (results) -> {
              List<LookupElement> newResults = ContainerUtil.newArrayListWithCapacity(results.size());
              for(LookupElement element : results) {
                LookupElement lookupElement = transformElementIfNeeded(grandParent, element);
                if (lookupElement != null) newResults.add(lookupElement);
              }
              return newResults;
            });
        }
      }
    }
  }

  @Nullable
  private static LookupElement transformElementIfNeeded(@NotNull PsiElement grandParent, @NotNull LookupElement element) {
    final PsiElement psiElement = element.getPsiElement();
    // The context is the enclosing object literal if there is one, otherwise the class found for
    // the property.
    final PsiElement classOfContext = grandParent.getParent() instanceof JSObjectLiteralExpression ? grandParent.getParent() : JSResolveUtil.getClassOfContext(grandParent);

    final String lookupString = element.getLookupString();
    if (psiElement instanceof JSFunction) {
      JSAttributeList attributeList = ((JSFunction)psiElement).getAttributeList();
      // Private and protected functions are never offered as implementations.
      if (attributeList != null && (attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE ||
                                    attributeList.getAccessType() == JSAttributeList.AccessType.PROTECTED)) return null;

      if (classOfContext != null) {
        // With a context, a function named foo shows as " foo(...) {...}" and inserts through the
        // class-member provider's handler.
        return LookupElementBuilder
          .create(psiElement, lookupString)
          .withPresentableText(" " + lookupString + "(...) {...}")
          .withIcon(ES6ClassMemberCompletionProvider.getImplCompletionIcon(psiElement, false))
          .withInsertHandler(ES6ClassMemberCompletionProvider.createInsertHandler(psiElement, classOfContext, lookupString));
      }
    }
    // Non-functions, and functions without a context, pass through unchanged.
    return element;
  }
}
