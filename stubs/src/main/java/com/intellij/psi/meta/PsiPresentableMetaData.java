// Stand-in for the host IDE's platform: what a descriptor shows of itself in lists (completion): its type's name and icon.
package com.intellij.psi.meta;

import javax.swing.Icon;

public interface PsiPresentableMetaData {
  String getTypeName();

  Icon getIcon();
}
