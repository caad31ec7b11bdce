package com.intellij.database.util;

import com.intellij.database.Dbms;

/**
 * A cell value that turns itself into what the driver of a DBMS is given for it.
 */
public interface JdbcInjectable {
  /**
   * The family is passed in so that one value can give each DBMS's driver a different object.
   */
  Object injection(Dbms family);
}
