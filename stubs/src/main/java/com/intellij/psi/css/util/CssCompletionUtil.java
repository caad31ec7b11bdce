// Stand-in for the host IDE's CSS plug-in: completion helpers of style sheets.
package com.intellij.psi.css.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.util.NotNullFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CssCompletionUtil {
  private CssCompletionUtil() { }

  /**
   * An item for each descriptor: the descriptor is its object and the function gives its lookup string; the insert handler (when
   * there is one) runs after it is inserted. The priority ranks the items among others in the host's list; this host lists them in
   * the order given.
   */
  public static Collection<LookupElement> lookupItemsForDescriptors(Collection<? extends CssElementDescriptor> descriptors,
                                                                    InsertHandler<LookupElement> insertHandler,
                                                                    NotNullFunction<? super CssElementDescriptor, String> lookupString,
                                                                    int priority) {
    List<LookupElement> result = new ArrayList<>();
    for (CssElementDescriptor descriptor : descriptors) {
      LookupElementBuilder item = LookupElementBuilder.create(descriptor, lookupString.fun(descriptor));
      result.add(insertHandler != null ? item.withInsertHandler(insertHandler) : item);
    }
    return result;
  }
}
