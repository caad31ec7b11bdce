package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * A group of a value grammar. Its children match as one of them (OR), all of them in any order (AND), any of them in any
 * order with each at most once (ANY), or all of them in the declared order (ALL). A separator, when given, stands between the
 * children's values.
 */
public class CssGroupValue extends CssValueDescriptor {
  public enum Type { OR, AND, ANY, ALL }

  @NotNull private final Type myType;
  @NotNull private final List<CssValueDescriptor> myChildren;
  /**
   * Null means the children's values follow each other with nothing between them. With "/" the
   * value "1 / 2" matches two numbers.
   */
  @Nullable private final CssValueDescriptor myValuesSeparator;
  private final boolean myWhitespacesShouldBeIgnored;

  public CssGroupValue(@NotNull Type type,
                       @NotNull List<CssValueDescriptor> children,
                       @Nullable CssValueDescriptor valuesSeparator,
                       boolean whitespacesShouldBeIgnored,
                       int minOccur,
                       int maxOccur,
                       boolean commaSeparated) {
    super(minOccur, maxOccur, commaSeparated);
    myType = type;
    // An unmodifiable view of the caller's list, not a copy: the caller must not change that list
    // afterwards.
    myChildren = Collections.unmodifiableList(children);
    myValuesSeparator = valuesSeparator;
    myWhitespacesShouldBeIgnored = whitespacesShouldBeIgnored;
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  @NotNull
  public List<CssValueDescriptor> getChildren() {
    return myChildren;
  }

  @Nullable
  public CssValueDescriptor getValuesSeparator() {
    return myValuesSeparator;
  }

  /** False when white space between the children's values counts (the children must then follow each other directly). */
  public boolean isWhitespacesShouldBeIgnored() {
    return myWhitespacesShouldBeIgnored;
  }
}
