package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;

/**
 * A reference in a value grammar to a property: it matches what that property's value matches (as a shorthand takes the values
 * of its longhands).
 */
public class CssPropertyReferenceValue extends CssValueDescriptor {
  /**
   * A property name, such as "border-width" in the tests. The scheme registers it with
   * registerProperty.
   */
  @NotNull private final String myPropertyName;

  public CssPropertyReferenceValue(@NotNull String propertyName, int minOccur, int maxOccur, boolean commaSeparated) {
    super(minOccur, maxOccur, commaSeparated);
    myPropertyName = propertyName;
  }

  @NotNull
  public String getPropertyName() {
    return myPropertyName;
  }
}
