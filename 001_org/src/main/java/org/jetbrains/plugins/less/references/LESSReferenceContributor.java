/*
 * Adds file references to strings and URLs in LESS stylesheets. One provider is registered for
 * elements matching LessReferencePattern. For each matching element it computes the references
 * once and caches them on that element. A data-uri argument yields image file references.
 * Otherwise, inside an import, the string yields LESS or CSS import references, and anything else
 * yields none.
 */
package org.jetbrains.plugins.less.references;

import com.intellij.css.util.CssPsiUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.CssReferenceProvider;
import com.intellij.psi.css.resolve.CssReferenceProviderUtil;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ProcessingContext;
import com.intellij.xml.util.HtmlUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSFileType;
import org.jetbrains.plugins.less.LESSLanguage;

public class LESSReferenceContributor extends PsiReferenceContributor {

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {

    // Priority 100.0 ranks this provider against other providers registered for the same elements.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement()
                                          .with(new LessReferencePattern()),
                                        new LESSReferenceProvider(),
                                        100.0);
  }

  /**
   * Compared ignoring case, so "DATA-URI(...)" matches as well as "data-uri(...)".
   */
  private static final String DATA_URI_FUNCTION_NAME = "data-uri";

  @NotNull
  public static PsiReference[] findReferencesForDataUriArgument(@NotNull PsiElement string) {
    // The string must sit inside a term, the term inside a term list, and that list must be the
    // arguments of a data-uri function; any other shape returns the empty array.
    PsiElement termCandidate = string.getParent();

    if (termCandidate instanceof CssTerm) {
      PsiElement termListCandidate = termCandidate.getParent();

      if (termListCandidate instanceof CssTermList) {
        PsiElement functionCandidate = termListCandidate.getParent();

        if (functionCandidate instanceof CssFunction && DATA_URI_FUNCTION_NAME.equalsIgnoreCase(((CssFunction)functionCandidate).getName())) {
          CssTerm[] terms = ((CssTermList)termListCandidate).getTerms();
          // Only the sole term of a one-term list, or the second term of a two-term list, is taken
          // as the file; in a two-term list the first term yields nothing.
          if (terms.length == 1 || terms.length == 2 && terms[1] == termCandidate) {
            return CssReferenceProviderUtil.getFileReferences(string, false, true, CssReferenceProvider.IMAGE_FILE_TYPES);
          }
        }
      }
    }

    return PsiReference.EMPTY_ARRAY;
  }

  private static class LESSReferenceProvider extends PsiReferenceProvider {
    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context) {
      // The cached result depends on the element itself, so it is recomputed after that element
      // changes.
      return CachedValuesManager.getCachedValue(element, () -> CachedValueProvider.Result.create(getReferences(element), element));
    }

    @NotNull
    private static PsiReference[] getReferences(@NotNull PsiElement element) {
      if (CssReferenceProvider.isStringOrUrl(element)) {
        PsiReference[] dataUriReferences = findReferencesForDataUriArgument(element);
        // A data-uri match wins, so such a string inside an import never gets import references.
        if (dataUriReferences.length > 0) {
          return dataUriReferences;
        }

        if (CssReferenceProvider.isInImport(element)) {
          return getImportReferences(element);
        }
      }

      return PsiReference.EMPTY_ARRAY;
    }

    private static PsiReference[] getImportReferences(@NotNull PsiElement element) {
      Pair<String, TextRange> data = CssReferenceProviderUtil.getFileReferenceData(element);

      // No reference data, or a path that HtmlUtil reports as having a URL prefix, gives no
      // references, so such paths are not resolved as local files.
      if (data == null || HtmlUtil.hasHtmlPrefix(data.first)) return PsiReference.EMPTY_ARRAY;

      // The set splits the path text over its range and lets each part resolve to LESS or CSS
      // files.
      LessImportReferenceSet set = new LessImportReferenceSet(element, data.first, data.second, LESSFileType.LESS, CssFileType.INSTANCE);
      return set.getAllReferences();
    }
  }

  private static class LessReferencePattern extends PatternCondition<PsiElement> {
    LessReferencePattern() {
      super("less import reference");
    }

    @Override
    public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
      // Both the stylesheet-language check and the string-or-URL check must pass; getReferences
      // repeats the string-or-URL check before it reads the element.
      return CssPsiUtil.getStylesheetLanguage(element) == LESSLanguage.INSTANCE && CssReferenceProvider.isStringOrUrl(element);
    }
  }
}
