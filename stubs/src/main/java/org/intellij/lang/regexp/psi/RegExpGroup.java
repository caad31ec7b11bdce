// Stand-in for the IDE's RegExp plug-in: a group of a regular expression, with only the members the parts call.
package org.intellij.lang.regexp.psi;

import com.intellij.psi.PsiElement;

public interface RegExpGroup extends PsiElement {
  /** Whether the group has a name, in any of the named-group syntaxes. */
  boolean isAnyNamedGroup();

  String getGroupName();
}
