package com.intellij.sql.dialects.generic;

import com.intellij.sql.dialects.base.SqlElementFactory;

/**
 * The elements of the generic dialect: those of the common element types.
 */
public class GenericElementFactory extends SqlElementFactory {
  /**
   * One registration table shared by all instances, filled once when the class loads.
   */
  private static final Info ourInfo = new Info();

  static {
    getDefaultRegistrations(ourInfo);
  }

  @Override
  protected Info getStaticInfo() {
    return ourInfo;
  }
}
