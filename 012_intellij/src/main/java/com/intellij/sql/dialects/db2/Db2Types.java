package com.intellij.sql.dialects.db2;

import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The types of the DB2 dialect that its tree classes look for: the keywords FOR (the subject type of a method) and
 * ROW (a row type).
 */
public interface Db2Types {
  /**
   * Looked up by the upper-case keyword text, as word() does for remapped names.
   */
  SqlTokenType DB2_FOR = SqlTokenRegistry.getType("FOR");
  SqlTokenType DB2_ROW = SqlTokenRegistry.getType("ROW");
}
