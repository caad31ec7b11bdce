package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * ActionScript files (.as).
 */
public class ActionScriptFileType extends LanguageFileType {
  public static final ActionScriptFileType INSTANCE = new ActionScriptFileType();

  /**
   * Protected so that subclasses can share the ECMAScript L4 language. Other code goes through
   * INSTANCE.
   */
  protected ActionScriptFileType() {
    super(JavaScriptSupportLoader.ECMA_SCRIPT_L4);
  }

  @Override
  public String getName() {
    return "ActionScript";
  }

  @Override
  public String getDescription() {
    return "ActionScript files";
  }

  @Override
  public String getDefaultExtension() {
    return "as";
  }

  @Override
  public Icon getIcon() {
    // No icon is given.
    return null;
  }
}
