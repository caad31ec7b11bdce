package com.intellij.sql.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

/**
 * The keywords every SQL dialect's lexer gives.
 */
public interface SqlCommonKeywords {
  IElementType SQL_ALTER = new IElementType("ALTER", Language.ANY);
  IElementType SQL_CREATE = new IElementType("CREATE", Language.ANY);
  IElementType SQL_OR = new IElementType("OR", Language.ANY);
  IElementType SQL_REPLACE = new IElementType("REPLACE", Language.ANY);
}
