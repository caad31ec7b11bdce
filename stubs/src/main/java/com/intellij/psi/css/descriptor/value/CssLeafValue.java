// Stand-in for the host IDE's CSS plug-in: a leaf of a value grammar: a keyword (or a literal such as ','), any identifier, a
// number or a string. The CSS validator (CssValueValidatorImpl) checks an element against it.
package com.intellij.psi.css.descriptor.value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssLeafValue extends CssValueDescriptor {
  public enum Kind { KEYWORD, IDENTIFIER, NUMBER, STRING }

  @NotNull private final Kind myKind;
  @Nullable private final String myKeyword;

  public CssLeafValue(@NotNull Kind kind, @Nullable String keyword, int minOccur, int maxOccur, boolean commaSeparated) {
    super(minOccur, maxOccur, commaSeparated);
    myKind = kind;
    myKeyword = keyword;
  }

  /** A keyword that occurs once. */
  public static CssLeafValue keyword(@NotNull String keyword) { return new CssLeafValue(Kind.KEYWORD, keyword, 1, 1, false); }

  /** A value of the kind that occurs once. */
  public static CssLeafValue of(@NotNull Kind kind) { return new CssLeafValue(kind, null, 1, 1, false); }

  @NotNull
  public Kind getKind() { return myKind; }

  /** The keyword's text, for KEYWORD. */
  @Nullable
  public String getKeyword() { return myKeyword; }

  @Override
  public String toString() { return myKind == Kind.KEYWORD ? "'" + myKeyword + "'" : "<" + myKind.name().toLowerCase() + ">"; }
}
