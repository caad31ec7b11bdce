/*
 * Adds JSON-schema completion in JavaScript files. It returns early unless the schema service
 * applies to the file being edited. Otherwise, for each registered provider that has a schema file
 * and accepts the caret element, it loads that schema and runs the standard schema completion
 * against it.
 */
package com.intellij.lang.javascript.json;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;
import com.jetbrains.jsonSchema.ide.JsonSchemaService;
import com.jetbrains.jsonSchema.impl.JsonSchemaCompletionContributor;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class JsonSchemaInJavaScriptCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    final JsonSchemaInJavaScriptProvider[] extensions = JsonSchemaInJavaScriptProvider.EP_NAME.getExtensions();
    PsiElement position = parameters.getPosition();
    final JsonSchemaService jsonSchemaService = JsonSchemaService.Impl.get(position.getProject());

    // Completion runs on a copy of the file, so the original file is looked up to get a real
    // virtual file.
    if (!jsonSchemaService.isApplicableToFile(CompletionUtil.getOriginalOrSelf(position.getContainingFile()).getVirtualFile())) return;

    // Computed once, as whether the caret is in a property-name position, and passed unchanged to
    // every provider's completion run.
    boolean stop = JSJsonLikePsiWalker.INSTANCE_ARRAY_ALLOWED.isName(position) == ThreeState.YES;
    Arrays.stream(extensions)
      .filter(provider -> provider.getSchemaFile() != null && provider.isAvailable(position))
      .forEach(provider -> {
        // A provider whose schema file yields no schema object adds nothing.
        JsonSchemaObject schemaObject = jsonSchemaService.getSchemaObjectForSchemaFile(provider.getSchemaFile());
        if (schemaObject != null)
          JsonSchemaCompletionContributor.doCompletion(parameters, result, schemaObject, stop);
      });
  }
}
