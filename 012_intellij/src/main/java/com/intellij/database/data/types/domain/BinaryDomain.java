package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;

import org.jetbrains.annotations.NotNull;

/**
 * Bytes, up to maxLength of them; the length as for text.
 */
public class BinaryDomain extends TextDomain {
  public BinaryDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, long maxLength) {
    // The default length is the maximum, and it may be left out.
    this(name, conversionPoint, maxLength, Length.optional(maxLength));
  }

  public BinaryDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, long maxLength, long defaultLength, boolean lengthOptional) {
    // When the length is not optional, no Length is passed on.
    this(name, conversionPoint, maxLength, lengthOptional ? Length.optional(defaultLength) : null);
  }

  public BinaryDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, long maxLength, Length length) {
    // The physical type is BINARY; the rest is handled as in TextDomain.
    super(name, conversionPoint, PhysicalDomainType.BINARY, maxLength, length);
  }
}
