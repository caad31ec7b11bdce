package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.JSLiteralExpressionKind;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Please note that "String" and "StringLiteral" terms are used inconsistently within the code of this class and its calls
 * across the JS plugin. In this class "String" means that string value does't include quotes that surrounds the literal in the source code,
 * whereas "StringLiteral" means that string surrounds with quotes and escaping was applied. Client code of the class doesn't follow these terms
 * strictly, so please be patient and uncouple value and source code representation in your mind.
 */
public class JSStringUtil {
  public static final char SIMPLE_QUOTE = '\'';
  public static final char DOUBLE_QUOTE = '"';

  /**
   * Several conditions overlap: "0n" and "0x1F" also satisfy the OBSOLETE_OCT condition, and "0"
   * also satisfies the last DEC condition. The linked map keeps insertion order, so the narrower
   * conditions must stay first for any lookup that stops at the first match.
   */
  public static final Map<Condition<String>, JSLiteralExpressionKind> NUMERIC_MATCHERS = ContainerUtil.newLinkedHashMap();

  static {
    NUMERIC_MATCHERS.put(value -> "0".equals(value), JSLiteralExpressionKind.DEC);
    NUMERIC_MATCHERS.put(value -> "0n".equals(value), JSLiteralExpressionKind.DEC_BIGINT);
    // Hex keeps 'e'/'E' because they are hex digits, as in "0xE1"; binary and octal reject them.
    NUMERIC_MATCHERS.put(value -> numberMatchesByPrefix(value, "0x", "0X", true), JSLiteralExpressionKind.HEX);
    NUMERIC_MATCHERS.put(value -> numberMatchesByPrefix(value, "0b", "0B", false), JSLiteralExpressionKind.BIN);
    NUMERIC_MATCHERS.put(value -> numberMatchesByPrefix(value, "0o", "0O", false), JSLiteralExpressionKind.OCT);
    // Any value of two or more characters that starts with '0' and has no '.' at index 1, such as
    // "017" or "0e5".
    NUMERIC_MATCHERS.put(value -> value.length() > 1 && value.charAt(0) == '0' && value.charAt(1) != '.', JSLiteralExpressionKind.OBSOLETE_OCT);
    NUMERIC_MATCHERS.put(value -> !StringUtil.containsAnyChar(value, ".eE"), JSLiteralExpressionKind.DEC);
  }

  private JSStringUtil() {
  }

  /**
   * A single quote character alone counts, since it is both first and last; the same holds for
   * isDoubleQuotedString.
   */
  public static boolean isSingleQuoteStringLiteral(final PsiElement expression) {
    final String value = expression.getText();
    return value != null && value.length() > 0 && value.charAt(0) == SIMPLE_QUOTE && value.charAt(value.length() - 1) == SIMPLE_QUOTE;
  }

  public static boolean isDoubleQuoteStringLiteral(final PsiElement expression) {
    final String value = expression.getText();
    return isDoubleQuotedString(value);
  }

  public static boolean isDoubleQuotedString(@Nullable final String value) {
    return value != null && value.length() > 0 && value.charAt(0) == DOUBLE_QUOTE && value.charAt(value.length() - 1) == DOUBLE_QUOTE;
  }

  @NotNull
  public static String changeQuotes(final String jsStringLiteral) {
    final char oldQuote, newQuote;
    if (jsStringLiteral.startsWith("\'")) {
      oldQuote = '\'';
      newQuote = '"';
    }
    else if (jsStringLiteral.startsWith("\"")) {
      oldQuote = '"';
      newQuote = '\'';
    }
    else {
      return jsStringLiteral;
    }

    // Offsets 1 and length - 1 keep the outer quotes out of the rewrite.
    final StringBuilder stringBuilder = changeQuotesInternal(jsStringLiteral, oldQuote, newQuote, 1, jsStringLiteral.length() - 1);

    stringBuilder.setCharAt(0, newQuote);
    // The last character is overwritten whatever it is. For a one-character literal, both calls
    // hit index 0.
    stringBuilder.setCharAt(stringBuilder.length() - 1, newQuote);
    return stringBuilder.toString();
  }

  /**
   * Can be used with both string literal value and quoted string.
   */
  @NotNull
  public static String changeQuotesInLiteralValue(final String value, final char oldQuote, final char newQuote) {
    return changeQuotesInternal(value, oldQuote, newQuote, 0, value.length()).toString();
  }

  /**
   * Copies the whole value but rewrites only [startOffset, endOffset). An escaped old quote loses
   * its backslash, and an unescaped new quote gains one.
   */
  @NotNull
  private static StringBuilder changeQuotesInternal(String value, char oldQuote, char newQuote, int startOffset, int endOffset) {
    final StringBuilder buffer = new StringBuilder(value);
    boolean screened = false;
    // Inserts and deletes shift the buffer, so bufferIndex tracks the buffer position separately
    // from i.
    int bufferIndex = startOffset;

    for (int i = startOffset; i < endOffset; i++) {
      char c = value.charAt(i);

      if (screened) {
        if (c == oldQuote) {
          // The backslash was already counted at bufferIndex - 1. Deleting it moves the quote into
          // that slot, so bufferIndex stays put.
          buffer.deleteCharAt(bufferIndex - 1);
        }
        else {
          // Other escapes are kept, including an already escaped new quote.
          bufferIndex++; // +1 for char
        }

        screened = false;
      }
      else {
        if (c == '\\') {
          screened = true;
        }
        else if (c == newQuote) {
          buffer.insert(bufferIndex++, '\\');
        }

        bufferIndex++; // +1 for char
      }
    }

    return buffer;
  }

  /**
   * Unescapes simple escape sequences; {@code \\u} and {@code \\x} sequences are kept as is.
   */
  @NotNull
  public static String unescapeSimpleStringChars(@NotNull String chars) {
    int index = 0;
    StringBuilder outChars = new StringBuilder();
    while (index < chars.length()) {
      char c = chars.charAt(index);
      ++index;

      if (c != '\\') {
        outChars.append(c);
      }
      else if (index >= chars.length()) {
        // A trailing lone backslash is dropped.
        break;
      }
      else {
        c = chars.charAt(index);
        ++index;
        switch (c) {
          case 'u':
          case 'x':
            outChars.append('\\').append(c);
            break;
          case '\"':
            outChars.append('\"');
            break;
          case '\'':
            outChars.append('\'');
            break;
          case '/':
            outChars.append('/');
            break;
          case '\\':
            outChars.append('\\');
            break;
          case 'b':
            outChars.append('\b');
            break;
          case 'f':
            outChars.append('\f');
            break;
          case 'n':
            outChars.append('\n');
            break;
          case 'r':
            outChars.append('\r');
            break;
          // A backslash before a real line break keeps the line break.
          case '\n':
            outChars.append('\n');
            break;
          case 't':
            outChars.append('\t');
            break;
          // Unknown escapes lose the backslash: "\q" becomes "q".
          default:
            outChars.append(c);
        }
      }
    }
    return outChars.toString();
  }

  /**
   * Appends to buffer without clearing it. Newlines are governed only by escapeNewlines, not by
   * escapeWhitespace.
   */
  public static void escapeSimpleStringChars(@NotNull String str,
                                             final char quote,
                                             boolean escapeNewlines,
                                             boolean escapeWhitespace,
                                             boolean escapeTemplateStringArg,
                                             @NotNull StringBuilder buffer) {
    for (int idx = 0; idx < str.length(); idx++) {
      final char ch = str.charAt(idx);

      if (ch == '\\') {
        final char next = idx < str.length() - 1 ? str.charAt(idx + 1) : 0;
        final char afterNext = idx < str.length() - 2 ? str.charAt(idx + 2) : 0;

        if ((next == 'u' || next == 'x') && Character.isDigit(afterNext)) buffer.append('\\');
        else buffer.append("\\\\");
      }
      else if (ch == quote) buffer.append("\\").append(ch);
      else if (escapeTemplateStringArg && ch == '{') {
        final char prev = idx > 0 ? str.charAt(idx - 1) : 0;
        // Only a brace right after '$' is escaped, giving "$\{" so no template substitution
        // starts.
        if (prev == '$') {
          buffer.append("\\").append(ch);
        }
        else {
          buffer.append(ch);
        }
      }
      else if (escapeWhitespace && ch == '\b') buffer.append("\\b");
      else if (escapeWhitespace && ch == '\t') buffer.append("\\t");
      else if (escapeWhitespace && ch == '\f') buffer.append("\\f");
      else if (escapeWhitespace && ch == '\r') buffer.append("\\r");
      else if (escapeNewlines && ch == '\n') buffer.append("\\n");
      else buffer.append(ch);
    }
  }

  /**
   * @see #unquoteStringLiteralValue(String)
   * @see #unquoteAndUnescapeStringLiteralValue(String)
   */
  @NotNull
  @Contract(pure = true)
  public static String unquoteAndUnescapeString(@NotNull String s) {
    return unquoteString(s, true);
  }

  /**
   * @return unquoted and, if {@code unescape} parameter is {code true}, unescaped string.
   */
  @NotNull
  @Contract(pure = true)
  private static String unquoteString(@NotNull String s, boolean unescape) {
    if (StringUtil.isQuotedString(s)) {
      final String unquotedString = s.substring(1, s.length() - 1);
      return unescape ? unescapeStringLiteralValue(unquotedString) : unquotedString;
    }

    // Unquoted input gets only Unicode escapes replaced; simple escapes stay.
    return unescape ? StringUtil.replaceUnicodeEscapeSequences(s) : s;
  }

  /**
   * Also handles strings where only the opening quote is present.
   * @param quotedString quoted string, just first quote should be present
   * @return unquoted and unescaped string.
   * @see #unquoteAndUnescapeString(String)
   * @see #unquoteStringLiteralValue(String) 
   */
  @NotNull
  @Contract(pure = true)
  public static String unquoteAndUnescapeStringLiteralValue(@NotNull String quotedString) {
    return unquoteAndUnescapeStringLiteralValue(quotedString, true);
  }

  /**
   * Handles quotes the same way as {@link #unquoteAndUnescapeStringLiteralValue(String)}, but does not unescape.
   * @param quotedString quoted string, just first quote should be present
   * @return unquoted string.
   * @see #unquoteAndUnescapeStringLiteralValue(String)
   */
  @NotNull
  @Contract(pure = true)
  public static String unquoteStringLiteralValue(@NotNull String quotedString) {
    return unquoteAndUnescapeStringLiteralValue(quotedString, false);
  }

  /**
   * @return unquoted string. String is unescaped only if {@code unescape} parameter is {code true}.
   */
  @NotNull
  @Contract(pure = true)
  private static String unquoteAndUnescapeStringLiteralValue(@NotNull String quotedString, boolean unescape) {
    String unquotedString;
    // Covers an unterminated literal: "\"abc" gives "abc". Fully quoted input falls through to
    // unquoteString.
    if (!StringUtil.isQuotedString(quotedString) && quotedString.length() > 0) {
      char firstChar = quotedString.charAt(0);
      if (firstChar == '"' || firstChar == '\'') {
        unquotedString = quotedString.substring(1);
        return unescape ? unescapeStringLiteralValue(unquotedString) : unquotedString;
      }
    }
    return unquoteString(quotedString, unescape);
  }

  /**
   * @return string unescaped both in terms of simple escape sequences and Unicode escape sequences.
   * Quotes are not removed.
   */
  @NotNull
  @Contract(pure = true)
  public static String unescapeStringLiteralValue(@NotNull String value) {
    return unescapeSimpleStringChars(StringUtil.replaceUnicodeEscapeSequences(value));
  }

  /**
   * Parses numeric value by ECMAScript rules, including values written with binary, octal and hex radix prefixes.
   * Examples of supported values:
   * <pre>{@code
   * 1
   * 1.2
   * -3
   * .3
   * 0o7
   * 0b101
   * 0xf
   * 0e-2
   * .0e2
   * }</pre>
   *
   * @param value value string representation
   * @return double {@code value} themselves
   * @throws NumberFormatException when invalid number passed
   * @see JSStringUtil#parseNumericValue(String, int, boolean)
   */
  public static double parseNumericValue(@NotNull String value) throws NumberFormatException {
    NumberParseResult result = parseNumericValue(value, 0, false);
    return result.getValue();
  }

  /**
   * Parses numeric value inside string starting from {@code offset},
   * but throws an exception when invalid or absent number occurred.
   *
   * @param value source string
   * @param offset offset start position to start parsing the sub-string of {@code value} parameter
   * @param explicitPlusAllowed allow to start the number with {@code +} sign
   * @return parsed double number
   */
  @NotNull
  public static NumberParseResult parseNumericValue(@NotNull String value, final int offset, boolean explicitPlusAllowed)
    throws NumberFormatException {
    final int len = value.length();
    if (len == 0) {
      throw new NumberFormatException("Value cannot be empty");
    }
    if (offset >= len) {
      throw new NumberFormatException("Offset " + offset + " cannot be greater than string length " + len);
    }
    int i = offset;
    char c = value.charAt(i);
    final char sign = c;
    final boolean explicitPlusDetected = c == '+';
    final boolean explicitSubtract = c == '-';

    // A '+' that is not allowed stays at i and fails the digit check below.
    if ((explicitSubtract || explicitPlusDetected && explicitPlusAllowed)) {
      ++i;
      if (i >= len) {
        throw new NumberFormatException("Invalid numeric value " + value);
      }
    }
    c = value.charAt(i);
    if (!Character.isDigit(c) && c != '.') {
      throw new NumberFormatException("Invalid numeric value " + value);
    }

    StringBuilder out = new StringBuilder();
    if (explicitPlusDetected && explicitPlusAllowed || explicitSubtract) {
      out.append(sign);
    }
    if (c == '0') {
      ++i;

      if (i >= len) {
        // "0" and "-0" both give 0; the sign collected in out is not applied here.
        return new NumberParseResult(0);
      }
      c = value.charAt(i);

      if (c == '.') {
        out.append("0");
      }
      else {
        Function<Character, Boolean> allowedCharFilter;
        int radix;
        switch (c) {
          case 'X':
          case 'x':
            allowedCharFilter = charValue -> StringUtil.isHexDigit(charValue);
            radix = 16;
            break;
          case 'O':
          case 'o':
            allowedCharFilter = charValue -> StringUtil.isOctalDigit(charValue);
            radix = 8;
            break;
          case 'B':
          case 'b':
            allowedCharFilter = charValue -> charValue == '0' || charValue == '1';
            radix = 2;
            break;
          default:
            // Any other character after a leading zero yields 0, so "07" and "0_1" parse as 0.
            return new NumberParseResult(0);
        }
        // Stops at the first character the radix filter rejects, ignoring the rest: "0x1fz" gives
        // 31.
        if (++i < len) {
          c = value.charAt(i);
          while (allowedCharFilter.fun(c)) {
            ++i;
            out.append(c);
            if (i >= len) {
              break;
            }
            c = value.charAt(i);
            // '_' separators are skipped: "0b1_01" gives 5.
            if (c == '_') {
              ++i; // skip separator
              if (i >= len) {
                break;
              }
              c = value.charAt(i);
            }
          }
        }
        // out holds only the optional sign and digits. "0x" alone leaves it empty, so parseLong
        // throws NumberFormatException. Values beyond the long range also throw.
        return new NumberParseResult(Long.parseLong(out.toString(), radix));
      }
    }

    // A leading dot must be followed by at least one character, so "." and "0." throw.
    if (c == '.') {
      ++i;
      if (i >= len) {
        throw new NumberFormatException("Invalid numeric value " + value);
      }
      out.append(c);
      c = value.charAt(i);
    }

    boolean hadDot = false;
    boolean hadExp = false;
    // Parsing stops at the first character that cannot continue the number. Trailing text is
    // ignored: "12px" gives 12.
    while (Character.isDigit(c)) {
      ++i;
      out.append(c);
      if (i >= len) {
        break;
      }
      c = value.charAt(i);
      if (c == '_') {
        ++i; // skip separator
        if (i >= len) {
          break;
        }
        c = value.charAt(i);
      }

      if (!hadDot && c == '.') {
        ++i;
        out.append(c);
        if (i >= len) {
          break;
        }
        hadDot = true;
        c = value.charAt(i);
        continue;
      }

      if (!hadExp && (c == 'e' || c == 'E')) {
        ++i;
        if (i >= len) {
          return new NumberParseResult(Double.parseDouble(out.toString()));
        }
        c = value.charAt(i);
        // Setting hadDot here stops a dot after the exponent from being accepted.
        hadDot = true;
        hadExp = true;
        Character explicitSign = null;
        if (c == '+' || c == '-') {
          ++i;
          explicitSign = c;
          if (i >= len) {
            break;
          }
          c = value.charAt(i);
        }
        // An 'e' or exponent sign without a digit after it is left out of the result: "1e", "1e+"
        // and "2ex" give 1, 1 and 2.
        if (!Character.isDigit(c)) {
          return new NumberParseResult(Double.parseDouble(out.toString()));
        }
        // 'e' and its sign are appended only once a digit follows, so out always stays parseable.
        out.append("e");
        if (explicitSign != null) {
          out.append(explicitSign);
        }
      }
    }

    return new NumberParseResult(Double.parseDouble(out.toString()));
  }

  public static boolean isNumericValueStart(@NotNull String value, boolean explicitPlusAllowed) {
    return isNumericValueStart(value, explicitPlusAllowed, 0);
  }

  /**
   * True when, after an optional sign, the text at offset starts with a digit or with '.' plus a
   * digit: "-.5" is true, "-." and "." are false.
   */
  public static boolean isNumericValueStart(@NotNull String value, boolean explicitPlusAllowed, final int offset) {
    final int len = value.length();
    if (len <= offset) {
      return false;
    }
    int i = offset;
    char c = value.charAt(i);
    if (c == '-' || explicitPlusAllowed && c == '+') {
      if (len < i + 2) {
        return false;
      }
      c = value.charAt(i + 1);
      ++i;
    }
    if (Character.isDigit(c)) {
      return true;
    }
    char firstC = c;
    if (len <= i + 1) {
      return false;
    }
    c = value.charAt(i + 1);
    if (firstC == '.' && Character.isDigit(c)) {
      return true;
    }

    return false;
  }

  public static class NumberParseResult {
    private final double value;

    public NumberParseResult(double value) {
      this.value = value;
    }

    public double getValue() {
      return value;
    }
  }

  private static boolean numberMatchesByPrefix(String value, String lowerPrefix, String upperPrefix, boolean allowE) {
    if (StringUtil.containsChar(value, '.')) {
      return false;
    }

    if (!allowE) {
      if (StringUtil.containsChar(value, 'e') || StringUtil.containsChar(value, 'E')) {
        return false;
      }
    }

    // Only the prefix is checked, not the digits, so "0xzz" counts as a match.
    return StringUtil.startsWith(value, lowerPrefix) || StringUtil.startsWith(value, upperPrefix);
  }
}
