package com.intellij.database.dialects;

import com.intellij.database.data.types.LogicalType;
import com.intellij.database.data.types.domain.Compatibility;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.data.types.domain.TextDomain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.dialects.clickhouse.CHouseDomains;
import com.intellij.database.dialects.hive.HiveDomains;
import com.intellij.database.dialects.postgres.PostgresDomains;
import com.intellij.database.dialects.vertica.VertDomains;
import com.intellij.database.util.Version;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The domains (types as their values go) of ClickHouse, Hive, PostgreSQL and Vertica.
 */
class DbmsDomainsTest {
  /**
   * Stands in for a column that has only a type name. Methods returning int answer 0, because a
   * proxy returning null for a primitive would throw on unboxing; every other method answers null.
   */
  private static ColumnDescriptor column(String typeName) {
    return (ColumnDescriptor)java.lang.reflect.Proxy.newProxyInstance(
      DbmsDomainsTest.class.getClassLoader(), new Class<?>[]{ColumnDescriptor.class},
      (proxy, method, args) -> method.getName().equals("getTypeName") ? typeName : method.getReturnType() == int.class ? 0 : null);
  }

  @Test
  void domainsOfTheDbmsTypes() {
    CHouseDomains chouse = new CHouseDomains();
    Domain dateTime = chouse.getDomain("DateTime");
    // a time-only value fits a DateTime fully; a date does not
    Domain time = new PostgresDomains().getDomain("time");
    assertEquals(LogicalType.TIME, time.getLogicType());
    assertEquals(Compatibility.Level.FULL, dateTime.getCompatibility(time).getLevel());
    assertEquals(Compatibility.Level.NONE, dateTime.getCompatibility(chouse.getDomain("Date")).getLevel());
    // FixedString(16) is known by its prefix
    assertSame(chouse.getDomain("FixedString"), chouse.findDomain(column("FixedString(16)")));
    // A wrapped type finds no domain, so the prefix match does not reach the String inside
    // Nullable(...).
    assertNull(chouse.findDomain(column("Nullable(String)")));

    TextDomain varchar = (TextDomain)new HiveDomains().getDomain("varchar(100)");
    assertTrue(varchar.getLength().isMandatory());
    // Hive's varchar must carry a length, at most 65535.
    assertEquals(65535, varchar.getMaxLength());

    // Vertica's base set is for servers before 9 (no uuid, text replaced by long varchar), V9 from 9 on
    VertDomains vertica = new VertDomains();
    VertDomains v9 = new VertDomains.V9();
    // Versions 8.1 and 9.2 fall on either side of the split, so each set claims only its own
    // servers.
    assertTrue(vertica.isSuitable(Version.of(8, 1)));
    assertFalse(vertica.isSuitable(Version.of(9, 2)));
    assertTrue(v9.isSuitable(Version.of(9, 2)));
    assertNull(vertica.getDomain("text"));
    assertNull(vertica.getDomain("uuid"));
    assertNotNull(v9.getDomain("uuid"));
  }
}
