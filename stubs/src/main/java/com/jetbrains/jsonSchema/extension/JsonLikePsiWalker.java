// Stand-in for the host IDE's JSON plug-in: walks a language's tree as JSON for JSON schema support: names and values, the position of
// an element from the root, the properties of its object.
package com.jetbrains.jsonSchema.extension;

import com.intellij.json.pointer.JsonPointerPosition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;
import com.jetbrains.jsonSchema.extension.adapters.JsonPropertyAdapter;
import com.jetbrains.jsonSchema.extension.adapters.JsonValueAdapter;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;

import java.util.Set;

public interface JsonLikePsiWalker {
  /** Whether the element is (part of) a property's name. */
  ThreeState isName(PsiElement element);

  boolean isPropertyWithValue(PsiElement element);

  PsiElement findElementToCheck(PsiElement element);

  /** The steps from the root to the element (its own last step only when forced). */
  JsonPointerPosition findPosition(PsiElement element, boolean forceLastTransition);

  boolean requiresNameQuotes();

  boolean allowsSingleQuotes();

  boolean hasMissingCommaAfter(PsiElement element);

  Set<String> getPropertyNamesOfParentObject(PsiElement originalPosition, PsiElement computedPosition);

  JsonPropertyAdapter getParentPropertyAdapter(PsiElement element);

  boolean isTopJsonElement(PsiElement element);

  JsonValueAdapter createValueAdapter(PsiElement element);

  PsiElement getParentContainer(PsiElement element);

  PsiElement getRoot(PsiFile file);

  PsiElement getPropertyNameElement(PsiElement property);

  /** The walker of the element's language, from the registered factories; null where none handles it. */
  static JsonLikePsiWalker getWalker(PsiElement element, JsonSchemaObject schemaObject) {
    // Only registered factories are asked here; the JSON plug-in first gives its own walker to
    // plain JSON files.
    for (JsonLikePsiWalkerFactory factory : JsonLikePsiWalkerFactory.EXTENSION_POINT_NAME.getExtensionList()) {
      if (factory.handles(element)) return factory.create(schemaObject);
    }
    return null;
  }
}
