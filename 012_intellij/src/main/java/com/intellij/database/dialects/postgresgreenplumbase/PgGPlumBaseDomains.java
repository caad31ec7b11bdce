package com.intellij.database.dialects.postgresgreenplumbase;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.dialects.postgresbase.PostgresBaseDomains;

/**
 * The types PostgreSQL and Greenplum share beyond the family's: uuids, json and the network and xml types, edited as
 * their text.
 */
public class PgGPlumBaseDomains extends PostgresBaseDomains {
  public PgGPlumBaseDomains() {
    // Every one of these types is physically text; uuid and json keep their own conversion points,
    // while xml and the network types convert as plain text.
    add(new MyTextLikeDomain("uuid", ConversionPoint.UUID, PhysicalDomainType.TEXT));
    add(new MyTextLikeDomain("json", ConversionPoint.JSON, PhysicalDomainType.TEXT));
    // jsonb shares the conversion point of json.
    add(new MyTextLikeDomain("jsonb", ConversionPoint.JSON, PhysicalDomainType.TEXT));
    add(new MyTextLikeDomain("xml", ConversionPoint.TEXT, PhysicalDomainType.TEXT));
    add(new MyTextLikeDomain("inet", ConversionPoint.TEXT, PhysicalDomainType.TEXT));
    add(new MyTextLikeDomain("cidr", ConversionPoint.TEXT, PhysicalDomainType.TEXT));
    add(new MyTextLikeDomain("macaddr", ConversionPoint.TEXT, PhysicalDomainType.TEXT));
  }
}
