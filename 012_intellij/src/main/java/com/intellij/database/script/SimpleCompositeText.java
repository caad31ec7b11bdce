package com.intellij.database.script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A composite text held in a list of fragments.
 */
public class SimpleCompositeText implements CompositeText {
  private final List<Fragment> myFragments;

  public SimpleCompositeText(@NotNull CharSequence text, @NotNull Kind kind) {
    this(Collections.singletonList(new Fragment(text.toString(), kind)));
  }

  /**
   * A copy of the text's fragments as they are now.
   */
  public SimpleCompositeText(@NotNull CompositeText text) {
    this(text.getFragments());
  }

  public SimpleCompositeText(@NotNull List<Fragment> fragments) {
    // Copied, so later changes to the caller's list do not reach this text.
    myFragments = new ArrayList<>(fragments);
  }

  @Override
  public @NotNull List<Fragment> getFragments() {
    return myFragments;
  }

  @Override
  public boolean equals(Object o) {
    // Equal to any CompositeText with equal fragments, whatever its class; hashCode follows the
    // same list.
    return o instanceof CompositeText && myFragments.equals(((CompositeText)o).getFragments());
  }

  @Override
  public int hashCode() {
    return myFragments.hashCode();
  }

  @Override
  public String toString() {
    return getText();
  }
}
