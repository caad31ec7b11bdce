/*
 * Completes Sass placeholder selectors from two sources: placeholders found under each key of the
 * placeholder index, and placeholders inside the evaluated forms of selectors that use the
 * ampersand. Both passes skip the element at the caret by identity and flag each lookup as valid
 * when its source file is imported into the current file. The ampersand pass runs once after the
 * key loop because it does not depend on the key.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.impl.stubs.index.CssIndexUtil;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.stubs.ScssPlaceholderSelectorIndex;

public class PlaceholderSelectorProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull final CompletionResultSet result) {

    // With two classes, getParentOfType returns the nearest ancestor that is either a selector or
    // a placeholder; it is used only to leave out the one being edited.
    PsiElement originalElement =
      PsiTreeUtil.getParentOfType(parameters.getOriginalPosition(), CssSelector.class, SassScssPlaceholderSelector.class);
    PsiElement position = parameters.getPosition();
    PsiFile originalFile = parameters.getOriginalFile();
    Project project = position.getProject();
    GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(position);
    // The imported files only mark lookups valid and do not limit which placeholders are offered.
    Collection<VirtualFile> files =
      CssUtil.getImportedFiles(originalFile, position, false);

    for (String name : StubIndex.getInstance().getAllKeys(ScssPlaceholderSelectorIndex.KEY, project)) {

      // Empty keys are skipped, so only named placeholders are looked up.
      if (!name.isEmpty()) {
        ScssPlaceholderSelectorIndex.process(name, project, scope, new Processor<SassScssPlaceholderSelector>() {
          @Override
          public boolean process(SassScssPlaceholderSelector placeholderSelector) {

            if (placeholderSelector != originalElement) {
              boolean validResult = files.contains(placeholderSelector.getContainingFile().getVirtualFile());
              // In this pass the placeholder also serves as its own context element, while the
              // ampersand pass passes the outer selector instead.
              LookupElement builder = SASSSCSSLangUtil.createPlaceholderSelectorLookup(placeholderSelector,
                                                                                       placeholderSelector, validResult);
              result.addElement(builder);
            }
            // Returning true keeps the index going through every placeholder with this name.
            return true;
          }
        });
      }
    }

    //scan ampersand evaluated selectors (once: they do not depend on the key)
    CssIndexUtil.processAmpersandSelectors(project, scope, new Processor<PsiElement>() {
      @Override
      public boolean process(PsiElement psiElement) {
        // The cast relies on processAmpersandSelectors handing over only selectors.
        final CssSelector ampresandSelector = (CssSelector)psiElement;
        if (ampresandSelector != originalElement) {
          // Each evaluated form of the ampersand selector is inspected, so a placeholder produced
          // by substituting the parent selector can be offered.
          ampresandSelector.processAmpersandEvaluatedSelectors(new Processor<PsiElement>() {
            @Override
            public boolean process(PsiElement psiElement) {

              CssSelector selector = (CssSelector)psiElement;
              for (CssSimpleSelector simpleSelector : selector.getSimpleSelectors()) {
                // Only suffixes that are placeholder selectors become lookups; class, id and other
                // suffixes are ignored.
                for (CssSelectorSuffix selectorSuffix : simpleSelector.getSelectorSuffixes()) {

                  if (selectorSuffix instanceof SassScssPlaceholderSelector) {
                    // Validity uses the file of the outer ampersand selector, since the evaluated
                    // selector is derived from it.
                    boolean validResult = files.contains(ampresandSelector.getContainingFile().getVirtualFile());
                    LookupElement builder = SASSSCSSLangUtil.createPlaceholderSelectorLookup((SassScssPlaceholderSelector)selectorSuffix,
                                                                                             ampresandSelector, validResult);
                    result.addElement(builder);
                  }
                }
              }
              return true;
            }
          });
        }
        // Returning true keeps processing every ampersand selector in scope.
        return true;
      }
    });
  }
}
