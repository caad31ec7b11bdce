package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiers from a set, each at most once, in any order.
 */
public class JSModifiersStructureLeaf extends JSModifiersStructure {
  private final TokenSet myModifiers;
  private final boolean myAllowNewlineAfter;

  public JSModifiersStructureLeaf(IElementType... modifiers) {
    myModifiers = TokenSet.create(modifiers);
    // With several modifiers a line break after them is always allowed.
    myAllowNewlineAfter = true;
  }

  /** One modifier; without allowNewlineAfter it is no modifier where a line ends after it ("abstract" alone on a line). */
  public JSModifiersStructureLeaf(IElementType modifier, boolean allowNewlineAfter) {
    myModifiers = TokenSet.create(modifier);
    myAllowNewlineAfter = allowNewlineAfter;
  }

  @Override
  public boolean parse(PsiBuilder builder, Predicate<PsiBuilder> isPossibleLookahead) {
    if (myAllowNewlineAfter) return super.parse(builder, isPossibleLookahead);
    // This is the end of the current token, taken before reading; at the end of the text the token
    // is empty and the length counts as 0.
    int tokenEnd = builder.getCurrentOffset() + (builder.getTokenText() == null ? 0 : builder.getTokenText().length());
    // A line break between that end and the next token refuses the modifier. Math.max keeps the
    // range empty rather than negative.
    return super.parse(builder, b -> isPossibleLookahead.test(b) &&
                                     b.getOriginalText().subSequence(tokenEnd, Math.max(tokenEnd, b.getCurrentOffset())).toString().indexOf('\n') < 0);
  }

  @NotNull
  @Override
  public State createState() {
    Set<IElementType> taken = new HashSet<>();
    return new State() {
      @Override
      public boolean accept(@NotNull IElementType modifier) {
        // Set.add returns false on a repeat, so "public public" takes only the first.
        return myModifiers.contains(modifier) && taken.add(modifier);
      }
    };
  }
}
