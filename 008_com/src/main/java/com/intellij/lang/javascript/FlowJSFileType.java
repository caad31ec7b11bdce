package com.intellij.lang.javascript;

import com.intellij.lang.javascript.types.JavaScriptDialectFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Flow declaration files: JavaScript files that are at least Flow JS, whatever the language level.
 */
public class FlowJSFileType extends JavaScriptDialectFileType {
  public static final FlowJSFileType INSTANCE = new FlowJSFileType();

  protected FlowJSFileType() {
    // The file type belongs to plain JavaScript. The Flow JS dialect comes only from
    // getDefaultLanguage.
    super(JavascriptLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public JSLanguageDialect getDefaultLanguage() {
    return JavaScriptSupportLoader.FLOW_JS;
  }

  @Override
  public String getName() {
    return "Flow JS";
  }

  @Override
  public String getDescription() {
    return "Flow declaration files";
  }

  @Override
  public String getDefaultExtension() {
    return "flow";
  }

  @Override
  public Icon getIcon() {
    // No icon is given.
    return null;
  }
}
