/*
 * Fills a domain registry with this engine's column types, each added in the constructor with its
 * name, conversion point and value range or length limit. Two domains change the defaults through
 * anonymous subclasses. DateTime is treated as fully compatible with time-only domains.
 * FixedString is matched by a type-name prefix, so parameterized names are recognized.
 */
package com.intellij.database.dialects.clickhouse;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.DomainRegistry;
import com.intellij.database.data.types.LogicalType;
import com.intellij.database.data.types.domain.Compatibility;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.data.types.domain.FloatDomain;
import com.intellij.database.data.types.domain.IntegerDomain;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.data.types.domain.SimpleDomain;
import com.intellij.database.data.types.domain.TextDomain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class CHouseDomains extends DomainRegistry {
  public CHouseDomains() {
    add(new SimpleDomain("Date", ConversionPoint.DATE, PhysicalDomainType.DATE));
    add(new SimpleDomain("DateTime", ConversionPoint.TIMESTAMP, PhysicalDomainType.TIMESTAMP) {
      @Override
      public @NotNull Compatibility getCompatibility(@NotNull Domain domain) {
        // A TIME or TIME_WITH_TIMEZONE domain gets full compatibility, built from this domain's
        // cardinality and both logical types; every other domain uses the inherited rule.
        if (domain.getLogicType() == LogicalType.TIME || domain.getLogicType() == LogicalType.TIME_WITH_TIMEZONE) {
          return Compatibility.full(cardinality(), domain.getLogicType(), getLogicType());
        }
        else {
          return super.getCompatibility(domain);
        }
      }
    });
    // Length is mandatory and capped at 16777215.
    add(new TextDomain("FixedString", ConversionPoint.CHAR, 16777215L, TextDomain.Length.mandatory(16777215L)) {
      @Override
      public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
        String typeName = descriptor.getTypeName();
        // Matches by prefix ignoring case, so "FixedString(16)" and "fixedstring(8)" qualify; a
        // null type name never does.
        return typeName != null && StringUtil.startsWithIgnoreCase(typeName, "FixedString");
      }
    });
    add(new FloatDomain("Float32", ConversionPoint.SINGLE_PRECISION, -Float.MAX_VALUE, Float.MAX_VALUE));
    // Float64 uses double bounds and the double-precision conversion point.
    add(new FloatDomain("Float64", ConversionPoint.DOUBLE_PRECISION, -Double.MAX_VALUE, Double.MAX_VALUE));
    // Signed bounds are powers of two written as doubles: Int8 runs from -2^7 = -128 to 2^7 - 1 =
    // 127.
    add(new IntegerDomain("Int8", ConversionPoint.NUMBER, -128.0, 127.0));
    add(new IntegerDomain("Int16", ConversionPoint.NUMBER, -32768.0, 32767.0));
    add(new IntegerDomain("Int32", ConversionPoint.NUMBER, -2147483648.0, 2147483647.0));
    add(new IntegerDomain("Int64", ConversionPoint.NUMBER, -9223372036854775808., 9223372036854775807.0));
    // Unsigned types use the unsigned conversion point and a lower bound of 0; UInt32 tops out at
    // 2^32 - 1 = 4294967295.
    add(new IntegerDomain("UInt8", ConversionPoint.UNSIGNED_NUMBER, 0, 255.0));
    add(new IntegerDomain("UInt16", ConversionPoint.UNSIGNED_NUMBER, 0, 65535.0));
    add(new IntegerDomain("UInt32", ConversionPoint.UNSIGNED_NUMBER, 0, 4294967295.0));
    add(new IntegerDomain("UInt64", ConversionPoint.UNSIGNED_NUMBER, 0, 18446744073709551615.0));
    // String's length cap is Long.MAX_VALUE.
    add(new TextDomain("String", ConversionPoint.TEXT, Long.MAX_VALUE, -1L, false));
    // UUID values use the text physical type.
    add(new SimpleDomain("UUID", ConversionPoint.UUID, PhysicalDomainType.TEXT));
  }
}
