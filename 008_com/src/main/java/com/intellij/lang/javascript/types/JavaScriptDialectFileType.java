package com.intellij.lang.javascript.types;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

/**
 * A file type of JavaScript whose files are at least of one dialect, whatever language level the
 * project sets (a .jsx file is JSX, an .es6 file ECMAScript 6).
 */
public abstract class JavaScriptDialectFileType extends LanguageFileType {
  protected JavaScriptDialectFileType(@NotNull Language language) {
    super(language);
  }

  /**
   * The dialect that files of this type always have, even where the project's language level names
   * another.
   */
  @NotNull
  public abstract JSLanguageDialect getDefaultLanguage();
}
