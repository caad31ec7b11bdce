package com.intellij.sql.dialects.vertica;

import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The elements of Vertica's trees (the common ones) and its keyword tokens.
 */
public class VerticaElementFactory extends SqlElementFactory {
  private static final Info ourInfo = new Info();

  static {
    // Filled once, when the class loads; every instance shares it.
    getDefaultRegistrations(ourInfo);
  }

  @Override
  protected Info getStaticInfo() {
    return ourInfo;
  }

  /**
   * Gets the registered token type for a keyword's name; the keyword interfaces build their
   * constants with it.
   */
  static SqlTokenType token(String name) {
    return SqlTokenRegistry.getType(name);
  }
}
