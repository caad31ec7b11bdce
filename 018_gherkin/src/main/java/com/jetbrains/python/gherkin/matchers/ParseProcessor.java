package com.jetbrains.python.gherkin.matchers;

import com.google.common.collect.ImmutableMap;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.gherkin.PyStepDefinition;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ParseProcessor implements PyBDDProcessor {
  static final ParseProcessor INSTANCE = new ParseProcessor();
  /**
   * Group 1 is the optional parameter name, which may be empty; group 2 is the optional format
   * type after ':'. For "{count:d}" these are "count" and "d".
   */
  private final static Pattern PARSE_PATTERN = Pattern.compile("\\{([a-zA-Z0-9_.-]*)(?::([a-zA-Z%]+))?\\}");

  @NotNull
  private final static Set<String> SUPPORTED_GROUPS = new HashSet<>(Arrays.asList("w", "s", "d"));
  @NotNull
  private final static Map<String, String> TYPE_TO_REGEXP = new HashMap<>();

  static {
    TYPE_TO_REGEXP.put("b", "[10]");
    TYPE_TO_REGEXP.put("o", "[0-9A-Fa-f]");
  }

  /**
   * Maps a parse format type to the Python type name resolved by PyTypeParser; the value is only a
   * name, so the target type must be visible from the anchor.
   */
  private final static Map<String, String> PARSE_TYPES_TO_PYTHON =
    new HashMap<>(ImmutableMap.<String, String>builder()
                    .put("w", "str")    // letters and underscore
                    .put("W", "str")    // non-letter and underscore
                    .put("s", "str")     // whitespace
                    .put("S", "str")    // non-whitespace
                    .put("d", "int")     // digits (effectively integer numbers)
                    .put("D", "str")    // anything but digits
                    .put("n", "int")     // numbers with thousands separators (, or .)
                    .put("%", "float")   // percentage (converted to value/100.0)
                    .put("f", "float")   // fixed-point numbers
                    .put("F", "Decimal") // decimal numbers
                    .put("e", "float")   // floating-point or fixed-point number with an exponent notation
                    .put("g", "float")   // number
                    .put("b", "int")     // binary numbers
                    .put("o", "int")     // octal numbers
                    .put("x", "int")    // hexadecimal numbers (lower and upper case)
                    .put("ti", "datetime") // ISO 8601 format ([varies]) - IS0 8601 allows some freedom wrt the date/time format
                    .put("te", "datetime") // RFC2822 e-mail format ([Tue, 1 Jan 2013 00:00:00 +0000])
                    .put("tg", "datetime") // Global (day/month) format ([1/1/2013])
                    .put("ta", "datetime") // US (month/day) format ([1/1/2013])
                    .put("tc", "datetime") // ctime() format ([Tue Jan 1 00:00:00 2013])
                    .put("th", "datetime") // HTTP log format ([01/Jan/2013:00:00:00 +0000])
                    .put("ts", "datetime") // Linux system log format ([Jan 1 00:00:00])
                    .put("tt", "time")   // Time ([00:00:00])
                    .build()
    );

  private ParseProcessor() {
  }

  @NotNull
  @Override
  public Map<String, PyType> getParamTypes(@NotNull PyStepDefinition definition,
                                           @NotNull TypeEvalContext context,
                                           @NotNull Map<String, ? extends PyType> extraParamTypes) {
    final PsiElement element = definition.getElement();
    if (element == null) {
      return Collections.emptyMap();
    }
    final String pattern = definition.getAsString(context);
    if (pattern == null) {
      return Collections.emptyMap();
    }
    return getParseResult(element, pattern, extraParamTypes, true).getFirst();
  }

  @Override
  @Nullable
  public String getPythonRegexp(@NotNull PyStepDefinition definition, @NotNull TypeEvalContext context) {
    final PsiElement element = definition.getElement();
    if (element == null) {
      return null;
    }
    final String pattern = definition.getAsString(context);
    if (pattern == null) {
      return null;
    }
    return getParseResult(element, pattern, null, false).getSecond();
  }

  /**
   * Returns types of arguments with names specified in {@code {}}. Also returns Python regular expression matching python function ready for matching step without
   * definition.
   *
   *
   * @param anchor context
   * @param definition BDD pattern from step definition
   * @param typeMap types predefined by developer. Unnecessary if {@code processTypes == false}
   * @param processTypes detect types or not
   * @return (prams to types (if processTypes=true), Python regexp)
   */
  @NotNull
  static Pair<Map<String, PyType>, String> getParseResult(@Nullable PsiElement anchor,
                                                                        @NotNull String definition,
                                                                        @Nullable Map<String, ? extends PyType> typeMap,
                                                                        boolean processTypes) {
    // typeMap is dereferenced only when processTypes is set, so the two must agree.
    assert (processTypes) == (typeMap != null) :
      "Map must be set if processTypes=true, not set otherwise ";
    final Matcher parseArgsMatcher =
      PARSE_PATTERN.matcher(StringUtil.escapeChars(definition, new char[]{'[', '(', ')', ']', '.'}));
    final StringBuffer regexpPatternBuilder = new StringBuffer().append('^');
    final Map<String, PyType> paramTypes = new HashMap<>();
    while (parseArgsMatcher.find()) {
      final String name = parseArgsMatcher.group(1);
      final String parseType = parseArgsMatcher.group(2);
      PyType type = null;
      if (processTypes) {
        // Types passed in by the caller win over the built-in table; a key mapped to null still
        // falls through to the table lookup.
        if (typeMap.containsKey(parseType)) {
          // Type is predefined
          type = typeMap.get(parseType);
        }
        if (type == null) {
          // Try built-in parse types or python
          final String suggestedType = PARSE_TYPES_TO_PYTHON.get(parseType);
          if (suggestedType != null) {
            type = PyTypeParser.getTypeByName(anchor, suggestedType);
          }
        }
      }
      // Types with no regexp here (for example "n", "f", "ti" or a custom one) fall back to "."
      // and so match any characters.
      String regexp = ".";
      if (!StringUtil.isEmpty(parseType)) {
        // The lowercase check lets "W", "S" and "D" through as well, giving the negated classes
        // \W, \S and \D.
        if (SUPPORTED_GROUPS.contains(parseType.toLowerCase(Locale.getDefault()))) {
          // Four backslashes in the literal become two in the string, and appendReplacement turns
          // those into one, so "{n:d}" yields "(?P<n>\d+)".
          regexp = "\\\\" + parseType;
        }
        else if (TYPE_TO_REGEXP.containsKey(parseType)) {
          regexp = TYPE_TO_REGEXP.get(parseType);
        }
      }
      // Parameters with no resolvable type are left out of the map, and a name used twice keeps
      // the type of its last occurrence.
      if (processTypes && type != null) {
        paramTypes.put(name, type);
      }
      // Name could be empty
      regexp = StringUtil.isEmpty(name) ? String.format("(%s+)", regexp) : String.format("(?P<%s>%s+)", name, regexp);
      parseArgsMatcher.appendReplacement(regexpPatternBuilder, regexp);
    }
    parseArgsMatcher.appendTail(regexpPatternBuilder);
    // Anchoring with '^' and '$' makes the regexp match the whole step text, not a substring of
    // it.
    return Pair.create(paramTypes, regexpPatternBuilder.append('$').toString());
  }
}
