package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.JsonLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The file type of tsconfig.json and jsconfig.json files: JSON files that configure TypeScript.
 */
public final class TypeScriptConfigFileType extends LanguageFileType {
  public static final TypeScriptConfigFileType INSTANCE = new TypeScriptConfigFileType();

  /**
   * Private, so INSTANCE is the only instance. The reference contributor relies on this when it
   * compares file types with ==.
   */
  private TypeScriptConfigFileType() {
    super(JsonLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return "TypeScript config";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "TypeScript configuration";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "json";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
