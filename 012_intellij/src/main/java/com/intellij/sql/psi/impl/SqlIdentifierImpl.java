package com.intellij.sql.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An identifier: a plain name (or a keyword used as one), or a quoted name whose name is the text
 * between the quotes (a doubled quote standing for one).
 */
public class SqlIdentifierImpl extends SqlCompositeElementImpl implements SqlIdentifier {
  public SqlIdentifierImpl(@NotNull IElementType type) {
    super(type);
  }

  private @NotNull IElementType tokenType() {
    PsiElement first = getFirstChild();
    // An identifier with no first token counts as a plain one.
    return first == null || first.getNode() == null ? SqlTokens.SQL_IDENT : first.getNode().getElementType();
  }

  @Override
  public String getName() {
    return SqlPsiMiscUtil.unquoteName(getText());
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    PsiElement first = getFirstChild();
    // Only an identifier made of a single leaf token can be renamed.
    if (!(first instanceof LeafPsiElement)) throw new IncorrectOperationException("Cannot rename " + getText());
    // A quoted name keeps its quote character. The new name is quoted with the same opening
    // character.
    String text = isQuotedIdentifier() ? quote(name, getText().charAt(0)) : name;
    ((LeafPsiElement)first).replaceWithText(text);
    return this;
  }

  private static String quote(String name, char open) {
    // Brackets close with ']', other quotes with themselves. A closing character inside the name
    // is doubled: open '[' and name a]b give [a]]b], open '"' and name x"y give "x""y".
    char close = open == '[' ? ']' : open;
    return open + name.replace(String.valueOf(close), String.valueOf(close) + close) + close;
  }

  @Override
  public boolean isPlainIdentifier() {
    // Only delimited and string tokens count as quoted. Anything else, keywords included, is
    // plain.
    return tokenType() != SqlTokens.SQL_IDENT_DELIMITED && tokenType() != SqlTokens.SQL_STRING_TOKEN;
  }

  @Override
  public boolean isQuotedIdentifier() {
    return !isPlainIdentifier();
  }

  /**
   * The dialect's variable prefix the identifier is written with (its first character), when its name leaves it out.
   */
  @Override
  public @Nullable String getNamePrefix() {
    String text = getText();
    // With '@' as a variable prefix, "@x" whose name is x gives "@". If the name already starts
    // with '@', the result is null. Empty text also gives null.
    if (text.isEmpty() || !SqlImplUtil.getSqlDialectSafe(this).isVariablePrefix(text.substring(0, 1))) return null;
    String name = getName();
    return name != null && name.startsWith(text.substring(0, 1)) ? null : text.substring(0, 1);
  }

  @Override
  public @NotNull TextRange getNameRange() {
    int length = getTextLength();
    // A quoted name's range leaves out both quote characters: "[ab]" of length 4 gives 1..3. Text
    // shorter than 2 keeps the whole range.
    return isQuotedIdentifier() && length >= 2 ? TextRange.create(1, length - 1) : TextRange.create(0, length);
  }
}
