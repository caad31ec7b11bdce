package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;

import org.jetbrains.annotations.NotNull;

/**
 * Text of up to maxLength characters, with what its type says of the length.
 */
public class TextDomain extends SimpleDomain {
  /**
   * The length in a type's name: mandatory (the type must give it, up to the value) or optional (the value when
   * the type does not give it; negative: none).
   */
  public static final class Length {
    private final boolean myMandatory;
    private final long myValue;

    private Length(boolean mandatory, long value) {
      myMandatory = mandatory;
      myValue = value;
    }

    public static @NotNull Length mandatory(long max) {
      return new Length(true, max);
    }

    public static @NotNull Length optional(long defaultLength) {
      return new Length(false, defaultLength);
    }

    public boolean isMandatory() {
      return myMandatory;
    }

    public long getValue() {
      return myValue;
    }
  }

  private final long myMaxLength;
  private final Length myLength;

  public TextDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, long maxLength) {
    // Without an explicit Length, the maximum also serves as the default length, and the type may
    // leave it out.
    this(name, conversionPoint, maxLength, Length.optional(maxLength));
  }

  /**
   * A length that is optional (defaultLength when not given, negative: none) or, without lengthOptional, that the type
   * never gives.
   */
  public TextDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, long maxLength, long defaultLength, boolean lengthOptional) {
    // Without lengthOptional the Length is null and defaultLength is not kept.
    this(name, conversionPoint, maxLength, lengthOptional ? Length.optional(defaultLength) : null);
  }

  public TextDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, long maxLength, Length length) {
    // Public constructors always give TEXT; subclasses pass another physical type through the
    // protected one.
    this(name, conversionPoint, PhysicalDomainType.TEXT, maxLength, length);
  }

  protected TextDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, @NotNull PhysicalDomainType physicalType, long maxLength, Length length) {
    super(name, conversionPoint, physicalType);
    myMaxLength = maxLength;
    // length may be null: types of this domain take no length.
    myLength = length;
  }

  public long getMaxLength() {
    return myMaxLength;
  }

  /**
   * What the type says of the length; null when a type of this domain takes none.
   */
  public Length getLength() {
    return myLength;
  }

  @Override
  public int cardinality() {
    // Clamped to int: a maxLength of 4294967295 gives Integer.MAX_VALUE (2147483647); smaller
    // lengths pass through as they are.
    return (int)Math.min(myMaxLength, Integer.MAX_VALUE);
  }
}
