// Stand-in for the IDE's RegExp plug-in: the dialect of regular expressions that JavaScript's regex literals and RegExp() patterns hold.
package org.intellij.lang.regexp.ecmascript;

import com.intellij.lang.Language;
import org.intellij.lang.regexp.RegExpLanguage;

public final class EcmaScriptRegexpLanguage extends Language {
  public static final EcmaScriptRegexpLanguage INSTANCE = new EcmaScriptRegexpLanguage();

  private EcmaScriptRegexpLanguage() { super(RegExpLanguage.INSTANCE, "JSRegexp"); }
}
