package com.intellij.sql.dialects.sybase;

import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The element types of Sybase ASE.
 */
public interface AseElementTypes {
  interface Misc {
    /** The statements of a script up to a GO line. */
    SqlCompositeElementType ASE_BATCH_BLOCK = SqlTokenRegistry.getCompositeType("ASE_BATCH_BLOCK");
  }

  /**
   * All extends Misc alone, so it holds exactly the types of Misc.
   */
  interface All extends Misc {
  }
}
