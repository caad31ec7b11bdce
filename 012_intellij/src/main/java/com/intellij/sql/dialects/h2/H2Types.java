package com.intellij.sql.dialects.h2;

/**
 * Every type of the H2 dialect in one place: its element types and its keyword tokens.
 */
public interface H2Types extends H2ElementTypes.All, H2Tokens {
}
