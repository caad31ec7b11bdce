/*
 * PostgreSQL 8.3 lexer that carries a copy helper next to the base lexer and packs both states
 * into one int. The helper sees every advance and every keyword lookahead.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public class Pg83Lexer extends PostgresLexerBase {
  private SqlLexer.CopyHelper myCopyHelper;
  
  protected Pg83Lexer(TokenClasses tokenClasses, FlexLexer flexLexer) {
    super(tokenClasses, flexLexer);
  }
  
  private SqlLexer.CopyHelper getCopyHelper() {
    // Created on first use, so start, getState and advance all reach the same helper.
    return this.myCopyHelper == null ? (this.myCopyHelper = new SqlLexer.CopyHelper()) : this.myCopyHelper;
  }
  
  // the two upper bits of the state belong to the copy helper, the rest to the base lexer
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    this.getCopyHelper().start(initialState >>> 30);
    // The mask keeps the low 30 bits: an initial state of 0x40000005 gives the helper 1 and the
    // base lexer 5.
    super.start(buffer, startOffset, endOffset, 1073741823 & initialState);
  }
  
  public int getState() {
    // Rebuilds that packing, helper 1 and base 5 give 0x40000005. A helper state above 3 would
    // lose its high bits in the shift.
    return this.getCopyHelper().getState() << 30 | 1073741823 & super.getState();
  }
  
  public void advance() {
    // The helper is notified before the base lexer moves to the next token.
    this.getCopyHelper().onAdvance();
    super.advance();
  }
  
  protected void lookSqlKeyword(Lexer baseLexer) {
    IElementType type = this.getSqlTokenType(baseLexer);
    this.getCopyHelper().lookaheadCopy(baseLexer, type);
  }
}
