// Stand-in for the host IDE's platform: one entry of a colour settings page: a name shown to the user and the key it sets.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class AttributesDescriptor {
  private final String myDisplayName;
  private final TextAttributesKey myKey;

  public AttributesDescriptor(String displayName, TextAttributesKey key) {
    myDisplayName = displayName;
    myKey = key;
  }

  public String getDisplayName() { return myDisplayName; }
  public TextAttributesKey getKey() { return myKey; }
}
