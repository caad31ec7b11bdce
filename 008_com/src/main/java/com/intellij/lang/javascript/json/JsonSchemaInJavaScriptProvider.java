/*
 * Extension point through which plugins supply a JSON schema for JavaScript code. isAvailable
 * decides for each element, and providers whose getSchemaFile returns null are skipped by
 * completion.
 */
package com.intellij.lang.javascript.json;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JsonSchemaInJavaScriptProvider {
  ExtensionPointName<JsonSchemaInJavaScriptProvider> EP_NAME = ExtensionPointName.create("com.intellij.javascript.json.schema.provider");

  boolean isAvailable(@NotNull PsiElement element);
  VirtualFile getSchemaFile();
}
