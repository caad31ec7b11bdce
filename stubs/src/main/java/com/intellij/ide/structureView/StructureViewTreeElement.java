// Stand-in for the host IDE's platform: a node of a file's structure view: its element, presentation and children.
package com.intellij.ide.structureView;

import com.intellij.navigation.ItemPresentation;

public interface StructureViewTreeElement {
  StructureViewTreeElement[] EMPTY_ARRAY = new StructureViewTreeElement[0];

  Object getValue();

  ItemPresentation getPresentation();

  StructureViewTreeElement[] getChildren();
}
