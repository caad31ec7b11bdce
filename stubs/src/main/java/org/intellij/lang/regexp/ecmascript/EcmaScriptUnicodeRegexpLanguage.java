// Stand-in for the IDE's RegExp plug-in: JavaScript's regular expressions under the unicode flag ("u").
package org.intellij.lang.regexp.ecmascript;

import com.intellij.lang.Language;

public final class EcmaScriptUnicodeRegexpLanguage extends Language {
  public static final EcmaScriptUnicodeRegexpLanguage INSTANCE = new EcmaScriptUnicodeRegexpLanguage();

  private EcmaScriptUnicodeRegexpLanguage() { super(EcmaScriptRegexpLanguage.INSTANCE, "JSUnicodeRegexp"); }
}
