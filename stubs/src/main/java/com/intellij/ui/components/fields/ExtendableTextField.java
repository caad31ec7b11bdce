// Stand-in for the host IDE's platform: a text field that shows extensions (icons with actions) at its right end.
package com.intellij.ui.components.fields;

import com.intellij.ide.ui.laf.darcula.ui.TextFieldWithPopupHandlerUI;
import com.intellij.ui.components.JBTextField;

import java.util.ArrayList;
import java.util.List;

public class ExtendableTextField extends JBTextField implements ExtendableTextComponent {
  private final List<Extension> myExtensions = new ArrayList<>();

  public ExtendableTextField() { }

  @Override
  public void updateUI() {
    setUI(new TextFieldWithPopupHandlerUI());
  }

  @Override
  public List<Extension> getExtensions() { return new ArrayList<>(myExtensions); }

  @Override
  public void addExtension(Extension extension) { myExtensions.add(extension); }
}
