// Stand-in for the IDE's RegExp plug-in: a back reference to a named group.
package org.intellij.lang.regexp.psi;

public interface RegExpNamedGroupRef extends RegExpElement {
  /** Whether it is written "(?P=name)". */
  boolean isPythonNamedGroupRef();

  /** Whether it is written "\k<name>". */
  boolean isNamedGroupRef();
}
