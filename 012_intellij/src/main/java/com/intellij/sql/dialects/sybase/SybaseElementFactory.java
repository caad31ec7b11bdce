package com.intellij.sql.dialects.sybase;

import com.intellij.sql.dialects.base.SqlElementFactory;

/**
 * The elements of Sybase ASE's trees: the common ones.
 */
public class SybaseElementFactory extends SqlElementFactory {
  private static final Info ourInfo = new Info();

  static {
    // Filled once, when the class loads, with the default registrations; every instance shares it.
    getDefaultRegistrations(ourInfo);
  }

  @Override
  protected Info getStaticInfo() {
    return ourInfo;
  }
}
