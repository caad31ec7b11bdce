package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;

/**
 * A reference in a value grammar to a named value of the scheme (such as "color" or "length"); it matches what one of the
 * descriptors of that name matches.
 */
public class CssInlineValue extends CssValueDescriptor {
  /**
   * A name, not a descriptor. What it matches depends on what the scheme has registered under that
   * name.
   */
  @NotNull private final String myRefId;

  public CssInlineValue(@NotNull String refId, int minOccur, int maxOccur, boolean commaSeparated) {
    super(minOccur, maxOccur, commaSeparated);
    myRefId = refId;
  }

  /** The name of the referenced value. */
  @NotNull
  public String getRefId() {
    return myRefId;
  }
}
