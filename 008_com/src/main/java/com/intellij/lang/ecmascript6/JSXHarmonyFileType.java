package com.intellij.lang.ecmascript6;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.types.JavaScriptDialectFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * JavaScript files with JSX elements: JavaScript files that are at least JSX Harmony, whatever the language level.
 */
public class JSXHarmonyFileType extends JavaScriptDialectFileType {
  public static final JSXHarmonyFileType INSTANCE = new JSXHarmonyFileType();

  protected JSXHarmonyFileType() {
    super(JavascriptLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public JSLanguageDialect getDefaultLanguage() {
    // Parsed as JSX Harmony, so JSX elements are read whatever the project's language level.
    return JavaScriptSupportLoader.JSX_HARMONY;
  }

  @Override
  public String getName() {
    return "JSX Harmony";
  }

  @Override
  public String getDescription() {
    return "JavaScript files with JSX elements";
  }

  @Override
  public String getDefaultExtension() {
    // Files ending in .jsx get this type by default.
    return "jsx";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
