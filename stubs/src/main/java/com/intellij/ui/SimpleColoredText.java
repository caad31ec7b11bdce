// Stand-in for the host IDE's platform: text made of fragments with their own attributes, with only the members the parts call.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

public class SimpleColoredText {
  private final List<String> myTexts = new ArrayList<>();

  public SimpleColoredText(String fragment, SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myTexts.add(fragment);
  }

  /** The fragments joined, without attributes. */
  @Override
  public String toString() {
    return String.join("", myTexts);
  }
}
