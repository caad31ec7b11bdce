package com.jetbrains.python.gherkin.matchers;

import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum PyBDDMatcher {
  /**
   * Every regexp metacharacter is escaped for RE; PARSE escapes only braces, because they alone
   * start a placeholder.
   */
  RE(ReProcessor.INSTANCE, Pattern.compile("[\\^$*+?.(){}\\[\\]]"), "(.+)", "(?P<%s>.+)"),
  /**
   * "{}" is the placeholder for an unnamed parameter and "{%s}" for a named one, the same forms
   * that PARSE_PATTERN reads back.
   */
  PARSE(ParseProcessor.INSTANCE, Pattern.compile("[{}]"), "{}", "{%s}"),
  ;
  @NotNull
  private final PyBDDProcessor myPatternProcessor;
  @NotNull
  private final Pattern myEscapePatternForNewStep;
  /**
   * Placeholder for unnamed param
   */
  @NotNull
  private final String myUnnamedArgumentPlaceholder;
  /**
   * Placeholder for named parameter
   */
  @NotNull
  private final String myNamedArgumentPlaceholder;


  /**
   * @param patternProcessor processor that works with matcher
   * @param escapePatternForNewStep special chars pattern for this matcher.
   * All chars in this pattern will be escaped in new step
   * @param unnamedArgumentPlaceholder unnamed parameter placeholder.
* @param namedArgumentPlaceholder named parameter placeholder. Will be formatted with param name
   */
  PyBDDMatcher(@NotNull final PyBDDProcessor patternProcessor,
               @NotNull final Pattern escapePatternForNewStep,
               @NotNull final String unnamedArgumentPlaceholder,
               @NotNull final String namedArgumentPlaceholder) {
    myPatternProcessor = patternProcessor;
    myEscapePatternForNewStep = escapePatternForNewStep;
    myUnnamedArgumentPlaceholder = unnamedArgumentPlaceholder;
    myNamedArgumentPlaceholder = namedArgumentPlaceholder;
  }

  @NotNull
  public PyBDDProcessor getPatternProcessor() {
    return myPatternProcessor;
  }

  @NotNull
  public String escapeSpecialChars(@NotNull final String text) {
    // "$0" reinserts the matched character after a backslash, so "a{b}" becomes "a\{b\}" for
    // PARSE.
    return myEscapePatternForNewStep.matcher(text).replaceAll("\\\\$0");
  }

  public boolean containsSpecialChars(@NotNull final String text) {
    // True if any special character occurs anywhere in the text, not only when the whole text
    // matches.
    return myEscapePatternForNewStep.asPredicate().test(text);
  }

  @NotNull
  public String getUnnamedArgumentPlaceholder() {
    return myUnnamedArgumentPlaceholder;
  }

  @NotNull
  public String getNamedArgumentPlaceholder() {
    return myNamedArgumentPlaceholder;
  }

  @Nullable
  public static PyBDDMatcher getByNameOrNull(@NotNull final String name) {
    try {
      // Lookup ignores case, so "re" and "Parse" work; it relies on the default locale, where
      // uppercasing keeps these ASCII names intact.
      return PyBDDMatcher.valueOf(name.toUpperCase(Locale.getDefault()));
    }
    catch (final IllegalArgumentException ignored) {
      // An unknown name gives null instead of an exception, so callers must check for it.
      return null;
    }
  }
}
