// Stand-in for the IDE's RegExp plug-in: a character of a regular expression, written plainly or escaped.
package org.intellij.lang.regexp.psi;

public interface RegExpChar extends RegExpElement {
  /** The character's text as written, escapes kept ("\\u{1F600}"). */
  String getUnescapedText();
}
