package com.intellij.database.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represent auto-generated identity used most commonly in SQL sequences.
 */
public final class SequenceIdentity implements Cloneable, Serializable {
  /**
   * Its specification is just "1": min is 1, there is no next or max, and the increment of one is
   * left out.
   */
  public static final SequenceIdentity UNKNOWN = of(1L, null, 1L, null);

  public final @Nullable BigInteger min;
  public final @Nullable BigInteger next;
  public final @NotNull BigInteger increment;
  public final @Nullable BigInteger max;

  /**
   * Parses the specified string.
   * Supported format: <b>first</b>[<i>(next)</i>][<i>&plusmn;increment</i>][<i>..last</i>], e.g. {@code 2(42)+2..50}.
   * With a negative increment, <b>first</b> is taken as the maximum and <b>last</b> as the minimum.
   *
   * @throws IllegalArgumentException when passed string can't be parsed
   */
  public static @NotNull SequenceIdentity of(@NotNull String specification) {
    final String text = specification.replace("null", "000"); // "null" parts are treated as absent values
    final Matcher matcher = SPECIFICATION_PATTERN.matcher(text);
    if (matcher.matches()) {
      // Groups 1, 3, 5 and 7 are the bare numbers; groups 2, 4 and 6 wrap the optional parts with
      // their brackets, dots and spacing.
      final BigInteger grpFrom = grp(matcher, 1);
      final BigInteger grpNext = grp(matcher, 3);
      final BigInteger grpInc = grp(matcher, 5);
      final BigInteger grpTill = grp(matcher, 7);
      // A missing increment gives signum 0, so it takes the ascending branch. For "50-2..2" the
      // signum is negative, so the call is of(2, null, -2, 50): min 2, max 50.
      final int signum = grpInc != null ? grpInc.signum() : 0;
      if (signum >= 0) {
        return of(grpFrom, grpNext, grpInc, grpTill);
      }
      else {
        return of(grpTill, grpNext, grpInc, grpFrom);
      }
    }
    throw new IllegalArgumentException("The string '" + specification + "' is not a valid sequence specification");
  }

  /**
   * Returns null for an optional group that did not match and for the "000" placeholder.
   */
  private static @Nullable BigInteger grp(Matcher matcher, int groupNr) {
    String text = matcher.group(groupNr);
    return text == null || text.equalsIgnoreCase("000") ? null : new BigInteger(text);
  }

  public static @NotNull SequenceIdentity of(@Nullable Long min, @Nullable Long next, @Nullable Long increment, @Nullable Long max) {
    return new SequenceIdentity(
      min == null ? null : BigInteger.valueOf(min),
      next == null ? null : BigInteger.valueOf(next),
      increment == null ? null : BigInteger.valueOf(increment),
      max == null ? null : BigInteger.valueOf(max));
  }

  public static @NotNull SequenceIdentity of(@Nullable BigInteger min, @Nullable BigInteger next, @Nullable BigInteger increment, @Nullable BigInteger max) {
    return new SequenceIdentity(min, next, increment, max);
  }

  private SequenceIdentity(@Nullable BigInteger min, @Nullable BigInteger next, @Nullable BigInteger increment, @Nullable BigInteger max) {
    this.min = min;
    this.next = next;
    // A missing increment becomes one, so increment is never null and getSpecification can switch
    // on its sign.
    this.increment = increment == null ? BigInteger.ONE : increment;
    this.max = max;
  }

  public final String getSpecification() {
    StringBuilder builder = new StringBuilder(16);
    // Output for of(2, null, -2, 50) is "50-2..2". A negative increment prints its own minus sign,
    // while a positive one needs the explicit "+" below.
    switch (increment.signum()) {
      case -1 -> {
        builder.append(max != null ? max : "-1");
        appendNext(builder);
        builder.append(increment);
        if (min != null) {
          builder.append('.').append('.').append(min);
        }
      }
      case 1 -> {
        builder.append(min != null ? min : "1");
        appendNext(builder);
        if (!increment.equals(BigInteger.ONE)) {
          builder.append("+").append(increment);
        }
        if (max != null) {
          builder.append('.').append('.').append(max);
        }
      }
      // Only an explicit zero increment gets here; the result has no start value, e.g. "5..10".
      default -> {
        if (min != null) {
          builder.append(min);
        }
        appendNext(builder);
        builder.append('.').append('.');
        if (max != null) {
          builder.append(max);
        }
      }
    }
    return builder.toString();
  }

  /**
   * The next value in parentheses after the first number, as {@link #of(String)} reads it, e.g. "1(500)+5".
   */
  private void appendNext(StringBuilder builder) {
    if (next != null) {
      builder.append('(').append(next).append(')');
    }
  }

  @Override
  public String toString() {
    return getSpecification();
  }

  @Override
  protected Object clone() {
    // Returning this is enough because no field can change after construction.
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SequenceIdentity that = (SequenceIdentity)o;
    return Objects.equals(min, that.min) &&
           Objects.equals(next, that.next) &&
           Objects.equals(increment, that.increment) &&
           Objects.equals(max, that.max);
  }

  @Override
  public int hashCode() {
    return Objects.hash(min, next, increment, max);
  }

  /**
   * The increment must carry an explicit sign, which tells it apart from the first number;
   * whitespace is allowed around each part.
   */
  private static final Pattern SPECIFICATION_PATTERN = Pattern.compile(
    "^\\s*" +
    "([-+]?\\d+)\\s*" +        //min
    "(\\(\\s*([-+]?\\d+)\\s*\\)\\s*)?" +  //next
    "(([-+]\\d+)\\s*)?" +      //increment
    "(\\.\\.([-+]?\\d+)\\s*)?" + //max
    "$"
  );
}
