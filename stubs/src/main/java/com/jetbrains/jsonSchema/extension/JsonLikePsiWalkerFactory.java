// Stand-in for the host IDE's JSON plug-in: gives the walker of the JSON-like trees of a language (extension point
// JavaScript.JsonSchema.walker... here com.intellij.json.jsonLikePsiWalkerFactory).
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;

public interface JsonLikePsiWalkerFactory {
  ExtensionPointName<JsonLikePsiWalkerFactory> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.json.jsonLikePsiWalkerFactory");

  boolean handles(PsiElement element);

  JsonLikePsiWalker create(JsonSchemaObject schemaObject);
}
