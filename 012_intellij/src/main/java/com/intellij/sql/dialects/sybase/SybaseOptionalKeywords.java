package com.intellij.sql.dialects.sybase;

import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The key words of Sybase ASE that are no reserved words: the batch separator GO.
 */
public interface SybaseOptionalKeywords {
  /**
   * GO ends a batch; EXEC stops reading arguments when it reaches it.
   */
  SqlTokenType ASE_GO = SqlTokenRegistry.getType("GO");
}
