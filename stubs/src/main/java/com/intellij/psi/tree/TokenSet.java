// Stand-in for the host IDE's platform: a set of element types.
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TokenSet {
  public static final TokenSet ANY = new TokenSet(null);
  public static final TokenSet EMPTY = create();
  public static final TokenSet WHITE_SPACE = create(TokenType.WHITE_SPACE);

  private final Set<IElementType> myTypes; // null: any type

  private TokenSet(Set<IElementType> types) { myTypes = types; }

  public static TokenSet create(IElementType... types) { return new TokenSet(new LinkedHashSet<>(Arrays.asList(types))); }

  public static TokenSet orSet(TokenSet... sets) {
    Set<IElementType> types = new LinkedHashSet<>();
    for (TokenSet set : sets) {
      if (set.myTypes == null) return ANY;
      types.addAll(set.myTypes);
    }
    return new TokenSet(types);
  }

  /** The types of the first set that the second does not hold. */
  public static TokenSet andNot(TokenSet a, TokenSet b) {
    Set<IElementType> types = new LinkedHashSet<>(a.getTypesSet());
    types.removeIf(b::contains);
    return new TokenSet(types);
  }

  /** The types registered so far that match the predicate. */
  public static TokenSet forAllMatching(java.util.function.Predicate<? super IElementType> p) {
    return create(IElementType.enumerate(p));
  }

  public boolean contains(IElementType t) { return t != null && (myTypes == null || myTypes.contains(t)); }

  public IElementType[] getTypes() { return getTypesSet().toArray(IElementType.EMPTY_ARRAY); }

  private Set<IElementType> getTypesSet() {
    return myTypes != null ? myTypes : new LinkedHashSet<>(Arrays.asList(IElementType.enumerate(t -> true)));
  }

  @Override
  public String toString() { return myTypes == null ? "ANY" : myTypes.toString(); }
}
