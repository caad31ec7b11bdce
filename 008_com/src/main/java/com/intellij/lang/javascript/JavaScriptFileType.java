package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * Plain JavaScript files (.js): their dialect is the project's (or folder's) JavaScript language level.
 */
public class JavaScriptFileType extends LanguageFileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();

  /**
   * Protected so a subclass can reuse this language; all other code shares INSTANCE.
   */
  protected JavaScriptFileType() {
    super(JavascriptLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "JavaScript";
  }

  @Override
  public String getDescription() {
    return "JavaScript";
  }

  @Override
  public String getDefaultExtension() {
    return "js";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
