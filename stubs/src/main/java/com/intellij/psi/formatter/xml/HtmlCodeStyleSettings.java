// Stand-in for the host IDE's platform: HTML's code style options (the quotes of attribute values).
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class HtmlCodeStyleSettings extends CustomCodeStyleSettings {
  public CodeStyleSettings.QuoteStyle HTML_QUOTE_STYLE = CodeStyleSettings.QuoteStyle.Double;
  public boolean HTML_ENFORCE_QUOTES = false;

  public HtmlCodeStyleSettings(CodeStyleSettings container) {
  }
}
