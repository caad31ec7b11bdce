// Stand-in for the host IDE's RegExp plug-in: the tokens and elements of a regular expression.
package org.intellij.lang.regexp;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public interface RegExpTT {
  IElementType CHARACTER = new IElementType("CHARACTER", RegExpLanguage.INSTANCE);
  /** A backslash and what it escapes (\d, \n, \u0041, \/ ...). */
  IElementType ESC_CHARACTER = new IElementType("ESC_CHARACTER", RegExpLanguage.INSTANCE);
  IElementType DOT = new IElementType("DOT", RegExpLanguage.INSTANCE);
  IElementType CARET = new IElementType("CARET", RegExpLanguage.INSTANCE);
  IElementType DOLLAR = new IElementType("DOLLAR", RegExpLanguage.INSTANCE);
  IElementType UNION = new IElementType("UNION", RegExpLanguage.INSTANCE);
  /** "(", or the opening of a group that does not capture or that looks around ("(?:", "(?=", "(?!", "(?<=", "(?<!", "(?<name>"). */
  IElementType GROUP_BEGIN = new IElementType("GROUP_BEGIN", RegExpLanguage.INSTANCE);
  IElementType GROUP_END = new IElementType("GROUP_END", RegExpLanguage.INSTANCE);
  IElementType CLASS_BEGIN = new IElementType("CLASS_BEGIN", RegExpLanguage.INSTANCE);
  IElementType CLASS_END = new IElementType("CLASS_END", RegExpLanguage.INSTANCE);
  /** "*", "+", "?" or a count "{n}", "{n,}", "{n,m}", each possibly followed by "?" (reluctant). */
  IElementType QUANTIFIER = new IElementType("QUANTIFIER", RegExpLanguage.INSTANCE);
  /** A backslash that ends the pattern. */
  IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER", RegExpLanguage.INSTANCE);

  IFileElementType REGEXP_FILE = new IFileElementType("REGEXP_FILE", RegExpLanguage.INSTANCE);
  IElementType PATTERN = new IElementType("PATTERN", RegExpLanguage.INSTANCE);
  IElementType BRANCH = new IElementType("BRANCH", RegExpLanguage.INSTANCE);
  IElementType GROUP = new IElementType("GROUP", RegExpLanguage.INSTANCE);
  IElementType CLASS = new IElementType("CLASS", RegExpLanguage.INSTANCE);
  IElementType CLOSURE = new IElementType("CLOSURE", RegExpLanguage.INSTANCE);
}
