/*
 * Narrows CSS property-name completion for Sass and SCSS nested properties. It derives the name
 * part already written by enclosing rulesets or blocks, keeps only descriptors starting with it
 * and shows them with that part cut off. Inside a function body no properties are offered at all.
 * In either case the remaining contributors still run, but any of their results that wrap a CSS
 * element descriptor are dropped.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.psi.css.impl.util.completion.provider.PropertyNamesCompletionProvider;
import com.intellij.psi.css.util.CssCompletionUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;
import com.intellij.util.NotNullFunction;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssFunctionBodyImpl;

class SassScssPropertyNamesCompletionProvider extends PropertyNamesCompletionProvider {
  @Override
  protected void addPropertiesToCompletion(@NotNull CompletionResultSet result,
                                           @NotNull CompletionParameters parameters,
                                           final @NotNull Collection<? extends CssPropertyDescriptor> propertyDescriptors) {

    PsiElement position = parameters.getPosition();

    // The search is non-strict, so the caret element counts if it is itself a function body.
    boolean insideFunctionBlock = PsiTreeUtil.getNonStrictParentOfType(position, SassScssFunctionBodyImpl.class) != null;

    // The name part is derived from the nearest ruleset or block around the caret, or from the
    // caret itself; an empty result means no nesting prefix applies.
    String mainPart = SASSSCSSLangUtil.restoreFullPropertyName("", getElementContext(parameters));
    Collection<? extends CssPropertyDescriptor> descriptors = propertyDescriptors;

    // add descriptors only if we are not inside function block
    if (!insideFunctionBlock) {
      if (!mainPart.isEmpty()) {
        descriptors = ContainerUtil.filter(descriptors, new Condition<CssPropertyDescriptor>() {
          @Override
          public boolean value(CssPropertyDescriptor propertyDescriptor) {
            // With mainPart "font-", "font-size" passes the filter and "color" does not.
            return propertyDescriptor.getPropertyName().startsWith(mainPart);
          }
        });
      }

      // Lookup strings come from CreateLookupElementFunction, which strips mainPart from each
      // property name.
      result.addAllElements(CssCompletionUtil.lookupItemsForDescriptors(descriptors, getInsertHandler(), new CreateLookupElementFunction(mainPart.length()), 10));
    }

    // if we are inside function block or we have a part of property name before cursor position we should pass to next contributor result set
    // without css properties
    if (insideFunctionBlock || !mainPart.isEmpty()) {
      // Running the remaining contributors here lets their other suggestions through while
      // property descriptors from them are filtered out.
      result.runRemainingContributors(parameters, new Consumer<CompletionResult>(){
        @Override
        public void consume(CompletionResult r) {
          // don't add elements from css properties completion
          Object o = r.getLookupElement().getObject();
          if (!(o instanceof CssElementDescriptor)) {
            result.passResult(r);
          }
        }
      });
    }

  }

  @Nullable
  private static PsiElement getElementContext(CompletionParameters parameters) {
    PsiElement position = parameters.getPosition();
    // Returns the nearest ruleset or block ancestor of the caret, falling back to the caret
    // element when there is none.
    CssElement propertyRuleset = PsiTreeUtil.getParentOfType(position, CssRuleset.class, CssBlock.class);
    return propertyRuleset != null ? propertyRuleset : position;
  }

  /**
   * Maps a descriptor to its lookup string by cutting off the first myPrefixLength characters of
   * its id.
   */
  private static class CreateLookupElementFunction implements NotNullFunction<CssElementDescriptor, String> {
    private final int myPrefixLength;

    CreateLookupElementFunction(int prefixLength) {
      myPrefixLength = prefixLength;
    }

    @Override
    @NotNull
    public String fun(CssElementDescriptor descriptor) {
      String propertyName = descriptor.getId();
      // With prefix length 5, "font-size" becomes "size"; a zero length, or a name no longer than
      // the prefix, leaves the name whole.
      return myPrefixLength > 0 && propertyName.length() > myPrefixLength ? propertyName.substring(myPrefixLength) : propertyName;
    }
  }
}
