package com.intellij.sql.psi;

import com.intellij.psi.TokenType;

/**
 * The common tokens and composite element types, and the host's white space, in one interface.
 */
public interface SqlElementTypes extends SqlTokens, SqlCompositeElementTypes, TokenType {
}
