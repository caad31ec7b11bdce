/*
 * Adds references for webpack-style tilde imports in CSS. A string inside a CSS import whose value
 * starts with "~" is handed, minus the tilde, to the webpack module contributor found among the JS
 * module reference extensions, and that contributor builds the references. The provider is
 * registered with an explicit priority. It yields no references for strings without the tilde, or
 * where the contributor reports it is not applicable.
 */
package com.intellij.lang.javascript.frameworks.webpack;

import com.intellij.lang.javascript.buildTools.webpack.WebPackReferenceContributor;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssString;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class CssWebpackReferenceContributor extends PsiReferenceContributor {

  /**
   * Looked up once per contributor instance, and every reference request below goes through it.
   */
  private final WebPackReferenceContributor myWebPackContributor = JSModuleReferenceContributor.EP_NAME.findExtension(
    WebPackReferenceContributor.class);

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    double priorityHigherThanJSProvider = 100;
    PsiElementPattern.Capture<CssString> nameInImport = PlatformPatterns.psiElement(CssString.class).withParent(CssImport.class);
    registrar.registerReferenceProvider(nameInImport, new PsiReferenceProvider() {
      @Override
      @NotNull
      public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        String nameString = ((CssString)element).getValue();
        if (!nameString.startsWith("~")) {
          return PsiReference.EMPTY_ARRAY;
        }

        if (!myWebPackContributor.isApplicable(element)) {
          return PsiReference.EMPTY_ARRAY;
        }
        // The offset points just past the tilde in the element text: for the quoted text
        // "~lib/a.css" the value starts at index 1, so the path begins at 2.
        return myWebPackContributor.getAllReferences(nameString.substring(1), element, element.getText().indexOf(nameString) + 1, this);
      }
    }, priorityHigherThanJSProvider);
  }
}
