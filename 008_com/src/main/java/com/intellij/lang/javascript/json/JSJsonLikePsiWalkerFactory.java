package com.intellij.lang.javascript.json;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalkerFactory;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;

import org.jetbrains.annotations.NotNull;

/** JSON schema support walks JavaScript object literals with {@link JSJsonLikePsiWalker}. */
public class JSJsonLikePsiWalkerFactory implements JsonLikePsiWalkerFactory {
  @Override
  public boolean handles(@NotNull PsiElement element) {
    // Any element of a JavaScript file, whatever the schema.
    return element.getContainingFile() instanceof JSFile;
  }

  @NotNull
  @Override
  public JsonLikePsiWalker create(@NotNull JsonSchemaObject schemaObject) {
    // The same shared walker for every schema; the schema does not choose one.
    return JSJsonLikePsiWalker.INSTANCE_ARRAY_ALLOWED;
  }
}
