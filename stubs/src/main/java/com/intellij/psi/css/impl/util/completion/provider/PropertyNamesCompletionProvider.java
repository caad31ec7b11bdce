// Stand-in for the host IDE's CSS plug-in: completes property names: the properties the descriptor providers for the position's
// style sheet know (extension point css.elementDescriptorProvider).
package com.intellij.psi.css.impl.util.completion.provider;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.psi.css.util.CssCompletionUtil;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PropertyNamesCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(CompletionParameters parameters, ProcessingContext context, CompletionResultSet result) {
    PsiElement position = parameters.getPosition();
    List<CssPropertyDescriptor> descriptors = new ArrayList<>();
    for (CssElementDescriptorProvider provider : CssElementDescriptorProvider.EP_NAME.getExtensionList()) {
      if (provider.isMyContext(position)) descriptors.addAll(provider.getAllPropertyDescriptors(position));
    }
    addPropertiesToCompletion(result, parameters, descriptors);
  }

  /** Adds an item for each property, named by its id. */
  protected void addPropertiesToCompletion(CompletionResultSet result, CompletionParameters parameters,
                                           Collection<? extends CssPropertyDescriptor> propertyDescriptors) {
    result.addAllElements(CssCompletionUtil.lookupItemsForDescriptors(propertyDescriptors, getInsertHandler(), CssElementDescriptor::getId, 0));
  }

  /** What runs after a property name is inserted: nothing in this host (the name is inserted as it is). */
  protected InsertHandler<LookupElement> getInsertHandler() { return null; }
}
