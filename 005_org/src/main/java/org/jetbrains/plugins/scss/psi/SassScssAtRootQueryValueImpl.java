package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.impl.CssElementImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class SassScssAtRootQueryValueImpl extends CssElementImpl implements SassScssAtRootQueryValue {
  public SassScssAtRootQueryValueImpl(@NotNull IElementType type) {
    // Made from its element type alone, as composite elements are when the tree is built.
    super(type);
  }
}
