package com.intellij.lang.javascript;

import com.intellij.lang.Language;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A dialect of JavaScript: its options (which syntax its lexer and parser take), the file extension
 * that marks it, and the dialects whose syntax it includes.
 */
public class JSLanguageDialect extends Language {
  private final DialectOptionHolder myOptionHolder;
  private final String myFileExtension;
  private final List<JSLanguageDialect> myIncluded;

  public JSLanguageDialect(@NotNull String id, @NotNull DialectOptionHolder optionHolder, @NotNull String fileExtension,
                           JSLanguageDialect... included) {
    // Every dialect is a sub-language of JavascriptLanguage.INSTANCE.
    super(JavascriptLanguage.INSTANCE, id);
    myOptionHolder = optionHolder;
    myFileExtension = fileExtension;
    // With no included dialects this is an empty list. The list is a fixed-size view over the
    // varargs array.
    myIncluded = Arrays.asList(included);
  }

  @NotNull
  public DialectOptionHolder getOptionHolder() {
    return myOptionHolder;
  }

  @NotNull
  public String getFileExtension() {
    return myFileExtension;
  }

  /** Whether this dialect takes all the syntax of the other: it is the other, or includes it (through the dialects it includes). */
  public boolean isAtLeast(@NotNull JSLanguageDialect other) {
    // The check walks the inclusion graph depth-first. If a dialect includes itself through
    // others, a search for a dialect outside that cycle never ends.
    if (other == this) return true;
    for (JSLanguageDialect included : myIncluded) {
      if (included.isAtLeast(other)) return true;
    }
    return false;
  }
}
