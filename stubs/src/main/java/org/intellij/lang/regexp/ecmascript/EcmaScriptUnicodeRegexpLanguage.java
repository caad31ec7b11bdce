// Stand-in for the host IDE's RegExp plug-in: JavaScript's regular expressions with the unicode ("u") flag.
package org.intellij.lang.regexp.ecmascript;

import com.intellij.lang.Language;

public class EcmaScriptUnicodeRegexpLanguage extends Language {
  public static final EcmaScriptUnicodeRegexpLanguage INSTANCE = new EcmaScriptUnicodeRegexpLanguage();

  private EcmaScriptUnicodeRegexpLanguage() { super(EcmaScriptRegexpLanguage.INSTANCE, "JSUnicodeRegexp"); }
}
