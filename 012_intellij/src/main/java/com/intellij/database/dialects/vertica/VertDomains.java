/*
 * Defines Vertica's type domains on top of the Postgres-based set, passing Vertica's precision and
 * character limits to the parent. The constructor drops the inherited text domain and adds binary,
 * long, time, interval, spatial and float domains. isSuitable picks the base set for versions
 * below 9 and the V9 subclass for 9 or later; V9 adds uuid. A null version satisfies both checks.
 */
package com.intellij.database.dialects.vertica;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.domain.BinaryDomain;
import com.intellij.database.data.types.domain.FloatDomain;
import com.intellij.database.data.types.domain.FractionDomain;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.data.types.domain.TextDomain;
import com.intellij.database.dialects.postgresbase.PostgresBaseDomains;
import com.intellij.database.util.Version;

import org.jetbrains.annotations.Nullable;

public class VertDomains extends PostgresBaseDomains {
  /**
   * Used as the character limit passed to the parent and as the length of binary and varbinary.
   */
  private final static int MAX_CHAR = 65000;
  private final static int MAX_PRECISION = 1024;
  /**
   * Shared length limit for both long varbinary and long varchar.
   */
  private final static int MAX_LONG_VARBINARY = 32000000;

  public VertDomains() {
    super(MAX_PRECISION, MAX_PRECISION, MAX_CHAR, MAX_CHAR);

    // The inherited text domain is dropped, so Vertica's set has no text type.
    remove("text");
    add(new BinaryDomain("binary", ConversionPoint.BINARY, MAX_CHAR, -1, true));
    add(new BinaryDomain("varbinary", ConversionPoint.VARBINARY, MAX_CHAR, -1, true));
    add(new BinaryDomain("long varbinary", ConversionPoint.VARBINARY, MAX_LONG_VARBINARY, -1, true));
    add(new TextDomain("long varchar", ConversionPoint.VARCHAR, MAX_LONG_VARBINARY, -1, true));

    // The zoned time types wrap a FractionDomain with precision 6 in MyZonedDomain, together with
    // a second type name. Plain time and timestamp are added below without the wrapper.
    add(new MyZonedDomain(new FractionDomain("timetz", ConversionPoint.TIME_WITH_TIMEZONE, PhysicalDomainType.TIME, 6, 6, true), "TIME"));
    add(new MyZonedDomain(new FractionDomain("timestamptz", ConversionPoint.TIMESTAMP_WITH_TIMEZONE, PhysicalDomainType.TIMESTAMP, 6, 6, true), "timestamp"));
    add(new FractionDomain("time", ConversionPoint.TIME, PhysicalDomainType.TIME, 6, 6, true));
    add(new FractionDomain("timestamp", ConversionPoint.TIMESTAMP, PhysicalDomainType.TIMESTAMP, 6, 6, true));
    // Intervals, geometry and geography are kept with the TEXT physical type.
    add(new MyTextLikeDomain("interval day to second", ConversionPoint.INTERVAL, PhysicalDomainType.TEXT));
    add(new MyTextLikeDomain("interval year to month", ConversionPoint.INTERVAL, PhysicalDomainType.TEXT));
    add(new MyTextLikeDomain("geometry", ConversionPoint.GEOMETRY, PhysicalDomainType.TEXT));
    add(new MyTextLikeDomain("geography", ConversionPoint.GEOGRAPHY, PhysicalDomainType.TEXT));
    add(new FloatDomain("float", ConversionPoint.DOUBLE_PRECISION, -1e307, 1e308));
  }

  @Override
  public boolean isSuitable(@Nullable Version version) {
    // For example, 8.1 gives true here, and 9.0 gives false and is handled by V9 instead.
    return version == null || version.less(new int[]{9});
  }

  /**
   * The implicit super() call first installs every base domain, and this constructor then adds
   * only uuid.
   */
  public static class V9 extends VertDomains {
    public V9() {
      add(new MyTextLikeDomain("uuid", ConversionPoint.UUID, PhysicalDomainType.TEXT));
    }

    @Override
    public boolean isSuitable(@Nullable Version version) {
      return version == null || version.isOrGreater(9);
    }
  }
}
