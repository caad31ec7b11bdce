// Stand-in for the host IDE's platform: style and colour of a text fragment (none are modelled), with only the members the parts call.
package com.intellij.ui;

public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes();
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes();
}
