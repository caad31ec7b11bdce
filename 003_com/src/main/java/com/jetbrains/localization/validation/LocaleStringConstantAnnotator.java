package com.jetbrains.localization.validation;

import com.jetbrains.localization.psi.impl.LocalePsiElement;

public class LocaleStringConstantAnnotator extends LocaleAnnotator {
  public static final String MISSING_Q = "Missing closing quote";

  @Override
  public void visitStringLiteral(LocalePsiElement node) {
    String text = node.getText();
    String msg = "";
    boolean ok = true;
    int index = 0;

    if( text.length()== 0)
      return;

    // Whatever the first character is counts as the opening quote, and the end must match it.
    char first_quote = text.charAt(index++);
    // A one-character literal is only an opening quote, so it is reported.
    if (index >= text.length()) {
      msg = MISSING_Q +" [" + first_quote + "]";
      ok = false;
    } else {
      // String constants can contain newlines, but end quotes are a different story...
      // start at the end and go back until there isn't a newline, stopping at the opening quote
      for (index = text.length() -1; index > 0 && text.charAt(index) == '\n'; index--) {
      }
      // For example, "\"abc\"\n\n" passes: the trailing newlines are skipped and '"' matches.
      // A lone opening quote followed by newlines ends back at the opening quote and is reported.
      if (index == 0 || text.charAt(index) != first_quote) {
        msg = MISSING_Q +" [" + first_quote + "]";
        ok = false;
      }
    }
    if (!ok) {
      getHolder().createErrorAnnotation(node, msg);
    }
  }

}
