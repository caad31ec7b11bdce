package com.intellij.lang.javascript;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Numbers written in JavaScript: numeric literals ("1e3", "0x1F", "0b101", "0o17", "1_000") and BigInt literals
 * ("12n", "0xFFn").
 */
public final class JSNumberParser {
  private JSNumberParser() { }

  /**
   * The value of the whole text as a numeric literal, or null when the text is not one.
   *
   * @param explicitPlusAllowed a leading "+" is taken
   */
  @Nullable
  public static Double tryParseNumericValue(@NotNull String text, boolean explicitPlusAllowed) {
    // Underscores are dropped anywhere in the text, so "1_000" reads as "1000" (and so would
    // "_1").
    String value = text.replace("_", "");
    // A trailing "n" marks a BigInt literal, which this method never takes. An empty text gives
    // null.
    if (value.isEmpty() || value.endsWith("n")) return null;
    try {
      // A parse failure of either kind becomes null rather than an exception.
      return JSStringUtil.parseNumericValue(value, 0, explicitPlusAllowed).getValue();
    }
    catch (NumberFormatException | IndexOutOfBoundsException e) {
      return null;
    }
  }

  /**
   * The value of a BigInt literal ("123n", "0x1Fn", "0o7n", "0b1n"), or null when the text is not one.
   */
  @Nullable
  public static BigInteger tryParseBigInt(@NotNull String text) {
    String value = text.replace("_", "");
    // A lone "n" is too short to hold a digit.
    if (value.length() < 2 || !value.endsWith("n")) return null;
    value = value.substring(0, value.length() - 1);
    boolean negative = value.startsWith("-");
    // The sign is stripped before the prefix is looked at, so "-0x10n" gives -16.
    if (negative || value.startsWith("+")) value = value.substring(1);
    int radix = 10;
    // The prefix is taken only when a digit follows it. "0xn" keeps radix 10 and fails on "0x",
    // giving null.
    if (value.length() > 2 && value.charAt(0) == '0') {
      char prefix = Character.toLowerCase(value.charAt(1));
      // Any other character after a leading "0" keeps radix 10, so "07n" gives 7. Example: "0x1Fn"
      // gives radix 16 on "1F", which is 31.
      radix = prefix == 'x' ? 16 : prefix == 'o' ? 8 : prefix == 'b' ? 2 : 10;
      if (radix != 10) value = value.substring(2);
    }
    try {
      BigInteger result = new BigInteger(value, radix);
      return negative ? result.negate() : result;
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
}
