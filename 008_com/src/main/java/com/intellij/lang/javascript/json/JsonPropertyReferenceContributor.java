/*
 * Gives every JSON property a name reference that also matches JavaScript code. isReferenceTo
 * accepts a JavaScript property or a qualified member access with exactly the same name, so
 * reference searches can link JSON keys to JavaScript usages.
 */
package com.intellij.lang.javascript.json;

import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.impl.JsonPropertyNameReference;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class JsonPropertyReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(JsonProperty.class), new PsiReferenceProvider() {
      @NotNull
      @Override
      public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        // Each JSON property gets exactly one reference.
        final PsiReference[] references = {new JsonToJavaScriptPropertyReference((JsonProperty)element)};
        return references;
      }
    });
  }

  private static class JsonToJavaScriptPropertyReference extends JsonPropertyNameReference {
    JsonToJavaScriptPropertyReference(@NotNull JsonProperty element) {
      super(element);
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
      // Unwraps a definition to the expression it defines, such as the a.b in `a.b = 1`.
      if (element instanceof JSDefinitionExpression) {
        element = ((JSDefinitionExpression)element).getExpression();
      }
      String possiblePropertyName = null;
      if (element instanceof JSReferenceExpression) {
        JSReferenceExpression referenceExpression = (JSReferenceExpression) element;
        // Only qualified accesses such as obj.name are compared. A bare identifier leaves the name
        // null and never matches.
        if (referenceExpression.getQualifier() != null) {
          possiblePropertyName = referenceExpression.getReferencedName();
        }
      } else if (element instanceof JSProperty) {
        possiblePropertyName = ((JSProperty) element).getName();
      }

      // The comparison is exact and case-sensitive, and the target must also be in a
      // JavaScript-family dialect.
      return possiblePropertyName != null && getCanonicalText().equals(possiblePropertyName) &&
             DialectDetector.isJavaScriptFamily(element);
    }
  }
}
