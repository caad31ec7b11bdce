package org.bralarex.lang.lexer;

import com.intellij.psi.tree.IElementType;
import org.bralarex.CoffeeScriptLanguage;

/** A token of CoffeeScript. */
public class CoffeeScriptTokenType extends IElementType {
  public CoffeeScriptTokenType(String debugName) {
    // Every token made this way belongs to CoffeeScriptLanguage, including tokens lexed from
    // literate files.
    super(debugName, CoffeeScriptLanguage.INSTANCE);
  }
}
