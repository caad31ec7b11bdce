// Stand-in for the host IDE's platform: text made of fragments with their own attributes, with only the members the parts call.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

public class SimpleColoredText implements ColoredTextContainer {
  private final List<String> myTexts = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();

  public SimpleColoredText() { }

  public SimpleColoredText(String fragment, SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  @Override
  public void append(String fragment, SimpleTextAttributes attributes) {
    myTexts.add(fragment);
    myAttributes.add(attributes);
  }

  public List<String> getTexts() { return myTexts; }

  public List<SimpleTextAttributes> getAttributes() { return myAttributes; }

  /** The fragments joined, without attributes. */
  @Override
  public String toString() {
    return String.join("", myTexts);
  }
}
