package com.intellij.lang.javascript.parsing.modifiers;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Modifiers from a set, each at most once, in any order.
 */
public class JSModifiersStructureLeaf extends JSModifiersStructure {
  private final TokenSet myModifiers;

  public JSModifiersStructureLeaf(IElementType... modifiers) {
    myModifiers = TokenSet.create(modifiers);
  }

  @NotNull
  @Override
  public State createState() {
    Set<IElementType> taken = new HashSet<>();
    return new State() {
      @Override
      public boolean accept(@NotNull IElementType modifier) {
        return myModifiers.contains(modifier) && taken.add(modifier);
      }
    };
  }
}
