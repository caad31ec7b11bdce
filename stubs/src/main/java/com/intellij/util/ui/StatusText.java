// Stand-in for the host IDE's platform: the text a component shows while it is empty (pieces appended, a link's piece with its listener).
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;

import java.awt.event.ActionListener;

public class StatusText {
  public static final SimpleTextAttributes DEFAULT_ATTRIBUTES = SimpleTextAttributes.REGULAR_ATTRIBUTES;

  private String myText = "";

  public StatusText setText(String text) {
    myText = text;
    return this;
  }

  public StatusText appendText(String text, SimpleTextAttributes attributes) {
    myText += text;
    return this;
  }

  /** A piece that runs the listener when clicked. */
  public StatusText appendText(String text, SimpleTextAttributes attributes, ActionListener listener) {
    // This stub drops the listener; the platform's runs it on click.
    return appendText(text, attributes);
  }

  public String getText() { return myText; }
}
