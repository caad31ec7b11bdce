// Stand-in for the host IDE's platform: an item's presentation with the text attributes its name is shown in.
package com.intellij.navigation;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface ColoredItemPresentation extends ItemPresentation {
  TextAttributesKey getTextAttributesKey();
}
