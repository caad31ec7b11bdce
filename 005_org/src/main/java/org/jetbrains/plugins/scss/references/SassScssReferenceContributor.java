/*
 * Supplies PSI references inside Sass and SCSS stylesheets. The pattern condition first admits
 * only elements whose stylesheet language is Sass or SCSS and that are functions, identifiers, or
 * strings and URLs. The provider then picks one kind of reference per element: an import string
 * becomes a chain of file references, a function gets a function reference, and an identifier
 * inside a simple selector gets a selector reference. Each element's reference array is computed
 * once and cached on that element.
 */
package org.jetbrains.plugins.scss.references;

import com.intellij.css.util.CssPsiUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssReferenceProvider;
import com.intellij.psi.css.resolve.CssReferenceProviderUtil;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.xml.util.HtmlUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.SCSSFileType;
import org.jetbrains.plugins.scss.SCSSLanguage;

public class SassScssReferenceContributor extends PsiReferenceContributor {
  /**
   * Public so other code can match the same elements; it adds no node-type restriction beyond what
   * the condition checks.
   */
  public static final PsiElementPattern.Capture<PsiElement> PATTERN = PlatformPatterns.psiElement().with(new SassScssReferencePattern());

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PATTERN, new SassScssReferenceProvider(), 100.0);
  }

  private static class SassScssReferenceProvider extends PsiReferenceProvider {
    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull ProcessingContext context) {
      // The element itself is the cache dependency, so the array is recomputed only after that
      // element changes, not on every lookup.
      PsiReference[] result = CachedValuesManager.getCachedValue(
        element,
        () -> CachedValueProvider.Result.create(getReferences(element), element)
      );
      return result;
    }

    @NotNull
    private static PsiReference[] getReferences(@NotNull PsiElement element){
      // An import string that fails the media or supports test falls through to the empty array
      // rather than getting any reference.
      if (element instanceof CssString && CssReferenceProvider.isInImport(element)) {
        CssImport cssImport = PsiTreeUtil.getParentOfType(element, CssImport.class);
        // only plain imports without media queries or supports conditions point to files
        if (cssImport != null && cssImport.getMediumList() == null && cssImport.getSupports() == null) {
          return getImportReferences(element);
        }
      } else if (element instanceof CssFunction) {
        return new PsiReference[] {new SassScssFunctionReference((CssFunction)element)};
      } else if (element.getNode().getElementType() == CssElementTypes.CSS_IDENT && element.getParent() instanceof CssSimpleSelector) {
        return new PsiReference[]{new SassScssSimpleSelectorReference(element)};
      }
      return PsiReference.EMPTY_ARRAY;
    }

    @NotNull
    private static PsiReference[] getImportReferences(@NotNull PsiElement element) {
      Pair<String, TextRange> fileReferenceData = CssReferenceProviderUtil.getFileReferenceData(element);
      // Paths that HtmlUtil reports as having an HTML prefix get no file references, and neither
      // does a string with no file reference data.
      if (fileReferenceData != null && !HtmlUtil.hasHtmlPrefix(fileReferenceData.first)) {
        // Import targets are resolved against Sass, SCSS and plain CSS file types, passed in that
        // order.
        SassScssImportReferenceSet referenceSet = new SassScssImportReferenceSet(element, fileReferenceData.first, fileReferenceData.second,
                                                                                 SASSFileType.SASS, SCSSFileType.SCSS, CssFileType.INSTANCE);
        return referenceSet.getAllReferences();
      }
      return PsiReference.EMPTY_ARRAY;
    }
  }

  private static class SassScssReferencePattern extends PatternCondition<PsiElement>{

    SassScssReferencePattern() {
      super("sass/scss reference");
    }

    @Override
    public boolean accepts(final @NotNull PsiElement element, final ProcessingContext context) {
      // Checked before the node type, so elements in any other stylesheet language are rejected
      // regardless of their kind.
      Language stylesheetLanguage = CssPsiUtil.getStylesheetLanguage(element);
      if (stylesheetLanguage != SASSLanguage.INSTANCE && stylesheetLanguage != SCSSLanguage.INSTANCE){
        return false;
      }

      // Deliberately broader than the provider's own checks, which narrow identifiers and strings
      // further.
      return (element instanceof CssFunction ||
        element.getNode().getElementType() == CssElementTypes.CSS_IDENT ||
              CssReferenceProvider.isStringOrUrl(element));
    }
  }
}
