package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * TypeScript files with JSX elements (.tsx).
 */
public class TypeScriptJSXFileType extends LanguageFileType {
  public static final TypeScriptJSXFileType INSTANCE = new TypeScriptJSXFileType();

  protected TypeScriptJSXFileType() {
    // The TypeScript JSX dialect, whose only named dialect is TYPESCRIPT; its root language
    // selects the TypeScript parser.
    super(JavaScriptSupportLoader.TYPESCRIPT_JSX);
  }

  @Override
  public String getName() {
    // Must differ from "TypeScript", since file types are told apart by name.
    return "TypeScript JSX";
  }

  @Override
  public String getDescription() {
    return "TypeScript files with JSX elements";
  }

  @Override
  public String getDefaultExtension() {
    return "tsx";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
