package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A structure made of others: a modifier is taken where one of its parts takes it.
 */
public class JSCompositeModifiersStructure extends JSModifiersStructure {
  protected final JSModifiersStructure[] myElements;

  public JSCompositeModifiersStructure(JSModifiersStructure... elements) {
    myElements = elements;
  }

  @NotNull
  @Override
  public State createState() {
    // One state per part is made up front and kept across accepts, so each part remembers what it
    // already took.
    State[] states = new State[myElements.length];
    for (int i = 0; i < myElements.length; i++) states[i] = myElements[i].createState();
    return new State() {
      @Override
      public boolean accept(@NotNull IElementType modifier) {
        // The first part that accepts takes the modifier, so the order of the parts decides whose
        // state moves on.
        for (State state : states) {
          if (state.accept(modifier)) return true;
        }
        return false;
      }
    };
  }
}
