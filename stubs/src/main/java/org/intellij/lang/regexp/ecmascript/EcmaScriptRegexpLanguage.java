// Stand-in for the host IDE's RegExp plug-in: JavaScript's regular expressions.
package org.intellij.lang.regexp.ecmascript;

import com.intellij.lang.Language;
import org.intellij.lang.regexp.RegExpLanguage;

public class EcmaScriptRegexpLanguage extends Language {
  public static final EcmaScriptRegexpLanguage INSTANCE = new EcmaScriptRegexpLanguage();

  private EcmaScriptRegexpLanguage() { super(RegExpLanguage.INSTANCE, "JSRegexp"); }
}
