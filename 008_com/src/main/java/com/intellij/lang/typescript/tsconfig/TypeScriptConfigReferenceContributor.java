package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

/**
 * The references of the "extends" value of a tsconfig.json or jsconfig.json: the config file it names
 * ({@link TypeScriptExtendsConfigReferenceSet}).
 */
public class TypeScriptConfigReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(JsonStringLiteral.class), new PsiReferenceProvider() {
      @NotNull
      @Override
      public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        PsiElement property = element.getParent();
        // Only the value of a top-level "extends". `getValue() == element` rules out the
        // property's key, which is also a string literal. The parent-of-parent check requires the
        // root object's parent to be the file. Plain JSON files with an "extends" key get no
        // references.
        boolean isExtends = property instanceof JsonProperty && ((JsonProperty)property).getValue() == element &&
                            TypeScriptConfig.EXTENDS.equals(((JsonProperty)property).getName()) &&
                            property.getParent().getParent() instanceof JsonFile &&
                            element.getContainingFile().getFileType() == TypeScriptConfigFileType.INSTANCE;
        return isExtends ? new TypeScriptExtendsConfigReferenceSet((JsonStringLiteral)element).getAllReferences() : PsiReference.EMPTY_ARRAY;
      }
    });
  }
}
