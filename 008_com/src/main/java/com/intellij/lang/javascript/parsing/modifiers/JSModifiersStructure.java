package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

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
}
