// Stand-in for the host IDE's platform: how an action shows: its text.
package com.intellij.openapi.actionSystem;

public final class Presentation implements Cloneable {
  private String myText;

  public Presentation() { }

  public String getText() { return myText; }
  public void setText(String text) { myText = text; }

  @Override
  public Presentation clone() {
    try { return (Presentation)super.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
  }
}
