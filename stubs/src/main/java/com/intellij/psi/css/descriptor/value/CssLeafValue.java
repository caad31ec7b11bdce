// Stand-in for the host IDE's CSS plug-in: a leaf of a value grammar: a keyword (or a literal such as ','), any identifier, a
// number, a string, a length, a percentage, a colour, a function (or url), or one of several such leaves. The CSS validator
// (CssValueValidatorImpl) checks an element against it.
package com.intellij.psi.css.descriptor.value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class CssLeafValue extends CssValueDescriptor {
  public enum Kind { KEYWORD, IDENTIFIER, NUMBER, STRING, LENGTH, PERCENTAGE, COLOR, FUNCTION, ONE_OF }

  @NotNull private final Kind myKind;
  @Nullable private final String myKeyword;
  @NotNull private final List<CssLeafValue> myAlternatives;

  public CssLeafValue(@NotNull Kind kind, @Nullable String keyword, int minOccur, int maxOccur, boolean commaSeparated) {
    this(kind, keyword, List.of(), minOccur, maxOccur, commaSeparated);
  }

  private CssLeafValue(@NotNull Kind kind, @Nullable String keyword, @NotNull List<CssLeafValue> alternatives, int minOccur, int maxOccur,
                       boolean commaSeparated) {
    super(minOccur, maxOccur, commaSeparated);
    myKind = kind;
    myKeyword = keyword;
    myAlternatives = alternatives;
  }

  /** One element that any of the alternatives (leaves that occur once) stands for, occurring as often as given. */
  public static CssLeafValue oneOf(@NotNull List<CssLeafValue> alternatives, int minOccur, int maxOccur) {
    return new CssLeafValue(Kind.ONE_OF, null, List.copyOf(alternatives), minOccur, maxOccur, false);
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

  /** The alternatives, for ONE_OF. */
  @NotNull
  public List<CssLeafValue> getAlternatives() { return myAlternatives; }

  @Override
  public String toString() { return myKind == Kind.KEYWORD ? "'" + myKeyword + "'" : myKind == Kind.ONE_OF ? myAlternatives.toString() : "<" + myKind.name().toLowerCase() + ">"; }
}
