// Stand-in for the IDE's RegExp plug-in: the regular expression language, injected into hosts that hold patterns.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;

public final class RegExpLanguage extends Language {
  public static final RegExpLanguage INSTANCE = new RegExpLanguage();

  private RegExpLanguage() { super("RegExp"); }
}
