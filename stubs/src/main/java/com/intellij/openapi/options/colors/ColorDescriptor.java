// Stand-in for the host IDE's platform: a colour (not a text look) a colour settings page sets; none of the parts lists one.
package com.intellij.openapi.options.colors;

public final class ColorDescriptor {
  public static final ColorDescriptor[] EMPTY_ARRAY = new ColorDescriptor[0];

  private ColorDescriptor() { }
}
