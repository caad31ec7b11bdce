/*
 * Registers PostgreSQL-specific domain types on top of the shared Postgres and Greenplum set. It
 * adds a two-byte serial integer and the built-in range types, which are stored as text with a
 * conversion point chosen by element kind.
 */
package com.intellij.database.dialects.postgres;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.domain.IntegerDomain;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.dialects.postgresbase.PostgresBaseDomains;
import com.intellij.database.dialects.postgresgreenplumbase.PgGPlumBaseDomains;

public class PostgresDomains extends PgGPlumBaseDomains {

  public PostgresDomains() {
    // The bounds are the signed 16-bit limits, -32768 to 32767, the same as smallint.
    add(new IntegerDomain("smallserial", ConversionPoint.SERIAL_NUMBER, -32768.0, 32767.0));

    // Range values are kept as TEXT physically; only the conversion point changes with the element
    // type.
    add(new PostgresBaseDomains.MyTextLikeDomain("int4range", ConversionPoint.NUMBER_RANGE, PhysicalDomainType.TEXT));
    add(new PostgresBaseDomains.MyTextLikeDomain("int8range", ConversionPoint.NUMBER_RANGE, PhysicalDomainType.TEXT));
    add(new PostgresBaseDomains.MyTextLikeDomain("numrange", ConversionPoint.NUMBER_RANGE, PhysicalDomainType.TEXT));
    add(new PostgresBaseDomains.MyTextLikeDomain("daterange", ConversionPoint.DATE_RANGE, PhysicalDomainType.TEXT));
    add(new PostgresBaseDomains.MyTextLikeDomain("tsrange", ConversionPoint.TIMESTAMP_RANGE, PhysicalDomainType.TEXT));
    add(new PostgresBaseDomains.MyTextLikeDomain("tstzrange", ConversionPoint.TIMESTAMP_TZ_RANGE, PhysicalDomainType.TEXT));
  }
}
