package com.intellij.sql.dialects.h2;

import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.psi.impl.SqlAlterStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;

/**
 * The elements of H2's trees: the common ones, its RENAME and its CREATE AGGREGATE, CONSTANT and
 * DOMAIN.
 */
public class H2ElementFactory extends SqlElementFactory {
  private static final Info ourInfo = new Info();

  static {
    // The common registrations come first. The lines below add H2's own statement kinds to the
    // same info.
    getDefaultRegistrations(ourInfo);
    // RENAME is built as an ALTER element, and the three CREATE kinds below are built as a plain
    // CREATE element.
    registerImplementation(ourInfo, H2ElementTypes.Stubs.H2_RENAME_STATEMENT, SqlAlterStatementImpl.class);
    registerImplementation(ourInfo, H2ElementTypes.Stubs.H2_CREATE_AGGREGATE_STATEMENT, SqlCreateStatementImpl.class);
    registerImplementation(ourInfo, H2ElementTypes.Stubs.H2_CREATE_CONSTANT_STATEMENT, SqlCreateStatementImpl.class);
    registerImplementation(ourInfo, H2ElementTypes.Stubs.H2_CREATE_DOMAIN_STATEMENT, SqlCreateStatementImpl.class);
  }

  @Override
  protected Info getStaticInfo() {
    return ourInfo;
  }
}
