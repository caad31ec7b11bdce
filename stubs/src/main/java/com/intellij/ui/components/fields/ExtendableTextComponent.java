// Stand-in for the host IDE's platform: a text component showing extensions (icons with actions) inside it.
package com.intellij.ui.components.fields;

import java.util.List;

import javax.swing.Icon;

public interface ExtendableTextComponent {
  List<Extension> getExtensions();

  void addExtension(Extension extension);

  /** An icon inside the field, with its tooltip and what a click on it does. */
  interface Extension {
    Icon getIcon(boolean hovered);

    default String getTooltip() { return null; }

    default int getIconGap() { return 0; }

    default Runnable getActionOnClick() { return null; }
  }
}
