package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * TypeScript files (.ts).
 */
public class TypeScriptFileType extends LanguageFileType {
  public static final TypeScriptFileType INSTANCE = new TypeScriptFileType();

  protected TypeScriptFileType() {
    // The TypeScript dialect, not JavascriptLanguage, so the parser picks the TypeScript options
    // from the file's root language.
    super(JavaScriptSupportLoader.TYPESCRIPT);
  }

  @Override
  public String getName() {
    return "TypeScript";
  }

  @Override
  public String getDescription() {
    return "TypeScript files";
  }

  @Override
  public String getDefaultExtension() {
    return "ts";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
