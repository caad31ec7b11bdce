package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

import java.util.function.Predicate;

/**
 * Which modifier tokens may stand in an attribute list (and how often), as ES6Parser.parseModifiers
 * reads them.
 */
public abstract class JSModifiersStructure {
  /** A state of reading: which modifiers were taken so far. */
  public abstract static class State {
    /** Whether the token may be taken next; taking it moves the state on. */
    public abstract boolean accept(@NotNull IElementType modifier);
  }

  @NotNull
  public abstract State createState();

  /** Reads the modifiers the structure takes from the builder, whatever follows them; true when one was read. */
  public boolean parseOptimistically(PsiBuilder builder) {
    return parse(builder, b -> true);
  }

  /**
   * Reads the modifiers the structure takes from the builder, each kept only when the predicate holds on what follows it;
   * true when one was read.
   */
  public boolean parse(PsiBuilder builder, Predicate<PsiBuilder> isPossibleLookahead) {
    State state = createState();
    boolean any = false;
    // Reading stops at the end of the text or at the first token the state refuses.
    while (builder.getTokenType() != null && state.accept(builder.getTokenType())) {
      // The marker undoes a modifier whose following text fails the predicate; the state has
      // already moved on, but it is dropped at the break.
      PsiBuilder.Marker probe = builder.mark();
      builder.advanceLexer();
      if (!isPossibleLookahead.test(builder)) {
        probe.rollbackTo();
        break;
      }
      probe.drop();
      any = true;
    }
    return any;
  }

  /**
   * After the element was read from the marker on: keeps what was read when the predicate holds on what follows (or, with
   * continueParsing, when more of the structure can be read), else goes back to the marker; whether it was kept.
   */
  protected boolean successOrRollback(PsiBuilder builder, Predicate<PsiBuilder> isPossibleLookahead, JSModifiersStructure element,
                                      PsiBuilder.Marker marker, boolean continueParsing) {
    // The lookahead is tested first; element.parse runs only when it fails and continueParsing is
    // set.
    if (isPossibleLookahead.test(builder) || continueParsing && element.parse(builder, isPossibleLookahead)) {
      marker.drop();
      return true;
    }
    marker.rollbackTo();
    return false;
  }
}
