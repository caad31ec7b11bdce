// Stand-in for the host IDE's platform: only its piece of coloured text of a node's presentation.
package com.intellij.ide.util.treeView;

import com.intellij.ui.SimpleTextAttributes;

public abstract class PresentableNodeDescriptor {
  public static class ColoredFragment {
    private final String myText;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, SimpleTextAttributes attributes) {
      myText = text;
      myAttributes = attributes;
    }

    public String getText() { return myText; }

    public SimpleTextAttributes getAttributes() { return myAttributes; }
  }
}
