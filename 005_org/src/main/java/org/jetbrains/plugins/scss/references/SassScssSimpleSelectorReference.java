package org.jetbrains.plugins.scss.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.stubs.index.CssIndexUtil;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.stubs.ScssPlaceholderSelectorIndex;

/**
 * The name in a simple selector. After a percent sign (as in @extend %name) it names a placeholder selector: the placeholders of that
 * name (hyphens and underscores alike) and the selectors with '&amp;' that stand for one; those in the files the style sheet imports
 * are the valid ones. Other names refer to nothing Sass declares, so the reference is soft.
 */
public class SassScssSimpleSelectorReference extends PsiPolyVariantReferenceBase<PsiElement> {
  public SassScssSimpleSelectorReference(@NotNull PsiElement element) {
    // Soft, so a name that resolves to nothing is not reported.
    super(element, true);
  }

  private boolean isPlaceholderName() {
    PsiElement previous = myElement.getPrevSibling();
    // Only the sibling directly before the name counts. With "% name" the whitespace is that
    // sibling, so it is not a placeholder name.
    return previous != null && previous.getNode().getElementType() == CssElementTypes.CSS_PERCENT;
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    if (!isPlaceholderName()) return ResolveResult.EMPTY_ARRAY;
    String name = myElement.getText();
    GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(myElement);
    List<PsiElement> found = new ArrayList<>();
    // List.add always returns true, so the processor never stops the walk early.
    ScssPlaceholderSelectorIndex.process(name, myElement.getProject(), scope, placeholder -> found.add(placeholder));
    // A placeholder made with '&' (%ph-one { &-two { } } gives %ph-one-two) has no entry of its
    // own in the index. So every selector with '&' in scope is evaluated, and its suffixes are
    // matched by name.
    CssIndexUtil.processAmpersandSelectors(myElement.getProject(), scope, selector -> {
      ((CssSelector)selector).processAmpersandEvaluatedSelectors(evaluated -> {
        for (CssSimpleSelector simpleSelector : ((CssSelector)evaluated).getSimpleSelectors()) {
          for (CssSelectorSuffix suffix : simpleSelector.getSelectorSuffixes()) {
            if (suffix instanceof SassScssPlaceholderSelector && SASSSCSSLangUtil.nameEquals(name, ((SassScssPlaceholderSelector)suffix).getName())) {
              // The selector holding the '&' is added. It is added once per matching suffix and
              // per evaluated form, so it may appear more than once.
              found.add(selector);
            }
          }
        }
        // true keeps the walk going, so every match is gathered.
        return true;
      });
      return true;
    });
    // All matches in the scope are passed on, and resolveWithImports weighs them against this
    // file's imports.
    return SASSSCSSLangUtil.resolveWithImports(found, myElement);
  }
}
