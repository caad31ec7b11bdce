package com.intellij.lang.javascript.psi;

/**
 * Kind of a literal. Numeric kinds tell the radix, and DEC_BIGINT marks a big integer ({@code 10n});
 * without the exact numeric kind a number may be given as plain DEC.
 */
public enum JSLiteralExpressionKind {
  QUOTED,
  TEMPLATE_NO_ARGS,
  TEMPLATE_WITH_ARGS,
  REGEXP,
  BOOLEAN,
  DEC(10, false),
  HEX(16, false),
  /**
   * Both octal kinds have radix 8, so isOct is true for either.
   */
  OCT(8, false),
  OBSOLETE_OCT(8, false),
  BIN(2, false),
  /**
   * The only kind with the big-integer flag; isNumeric is true for it as well.
   */
  DEC_BIGINT(10, true),
  XML,
  NULL,
  UNDEFINED;

  private final int myRadix;
  private final boolean myBigInteger;

  /**
   * Radix 0 marks a non-numeric kind, and isNumeric relies on that.
   */
  JSLiteralExpressionKind() {
    this(0, false);
  }

  JSLiteralExpressionKind(int radix, boolean bigInteger) {
    myRadix = radix;
    myBigInteger = bigInteger;
  }

  public boolean isNumeric() {
    return myRadix != 0;
  }

  public boolean isBoolean() {
    return this == BOOLEAN;
  }

  public boolean isOct() {
    return myRadix == 8;
  }

  public boolean isHex() {
    return myRadix == 16;
  }

  public boolean isBin() {
    return myRadix == 2;
  }

  public boolean isBigInteger() {
    return myBigInteger;
  }
}
