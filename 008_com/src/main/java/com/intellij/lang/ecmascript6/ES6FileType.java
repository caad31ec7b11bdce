package com.intellij.lang.ecmascript6;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.types.JavaScriptDialectFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * ECMAScript 6 files: JavaScript files that are at least ECMAScript 6, whatever the language level.
 */
public class ES6FileType extends JavaScriptDialectFileType {
  public static final ES6FileType INSTANCE = new ES6FileType();

  /**
   * Protected so that a subclass can reuse it; INSTANCE is the shared file type.
   */
  protected ES6FileType() {
    super(JavascriptLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public JSLanguageDialect getDefaultLanguage() {
    // Files of this type are parsed as ECMAScript 6, whatever language level the project sets.
    return JavaScriptSupportLoader.ECMA_SCRIPT_6;
  }

  @Override
  public String getName() {
    return "ECMAScript 6";
  }

  @Override
  public String getDescription() {
    return "ECMAScript 6 files";
  }

  @Override
  public String getDefaultExtension() {
    // Files ending in .es6 get this type by default.
    return "es6";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
