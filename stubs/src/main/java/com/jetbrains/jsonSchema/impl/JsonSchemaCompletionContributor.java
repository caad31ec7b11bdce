// Stand-in for the host IDE's JSON plug-in: completion from a JSON schema at a position of a JSON-like tree: the names of the
// properties the schema gives the object there (those present left out), or the enum values (and booleans) of the property there.
package com.jetbrains.jsonSchema.impl;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.json.pointer.JsonPointerPosition;
import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;

import java.util.Map;
import java.util.Set;

public class JsonSchemaCompletionContributor {
  public static void doCompletion(CompletionParameters parameters, CompletionResultSet result, JsonSchemaObject rootSchema, boolean stop) {
    PsiElement position = parameters.getPosition();
    JsonLikePsiWalker walker = JsonLikePsiWalker.getWalker(position, rootSchema);
    PsiElement checkable = walker != null ? walker.findElementToCheck(position) : null;
    if (checkable == null) return;
    boolean name = walker.isName(position) != ThreeState.NO;
    JsonPointerPosition pointer = walker.findPosition(checkable, !name);
    JsonSchemaObject schema = pointer != null ? rootSchema.resolve(pointer) : null;
    if (schema == null) return;
    if (name) {
      Set<String> present = walker.getPropertyNamesOfParentObject(position, checkable);
      for (Map.Entry<String, JsonSchemaObject> property : schema.getProperties().entrySet()) {
        if (present.contains(property.getKey())) continue;
        String type = property.getValue().getType();
        result.addElement(type != null ? LookupElementBuilder.create(property.getKey()).withTypeText(type)
                                       : LookupElementBuilder.create(property.getKey()));
      }
    }
    else {
      for (String value : schema.getEnum()) {
        result.addElement(LookupElementBuilder.create(walker.allowsSingleQuotes() && value.startsWith("\"") ? value.replace('"', '\'') : value));
      }
      if ("boolean".equals(schema.getType())) {
        result.addElement(LookupElementBuilder.create("true"));
        result.addElement(LookupElementBuilder.create("false"));
      }
    }
    if (stop) result.stopHere();
  }
}
