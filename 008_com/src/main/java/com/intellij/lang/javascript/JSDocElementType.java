package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

/**
 * A token type of the inside of a doc comment (no typing help is given within one).
 */
public class JSDocElementType extends IElementType {
  /**
   * Always of plain JavaScript, whatever the dialect of the file.
   */
  public JSDocElementType(String debugName) {
    super(debugName, JavascriptLanguage.INSTANCE);
  }
}
