package com.intellij.lang.javascript;

import com.intellij.lexer.FlexAdapter;

/** The lexer of a JavaScript dialect, as the parser uses it (or as the highlighter does). */
public class JSFlexAdapter extends FlexAdapter {
  public JSFlexAdapter(DialectOptionHolder optionHolder) {
    // Without the flag, the lexer is the one the parser reads.
    this(optionHolder, false);
  }

  public JSFlexAdapter(DialectOptionHolder optionHolder, boolean highlighting) {
    // The dialect's options decide which lexer is made; the flag picks the highlighter's variant.
    super(optionHolder.createLexer(highlighting));
  }
}
