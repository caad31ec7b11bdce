// Stand-in for the IDE's RegExp plug-in: a group of a regular expression, with only the members the parts call.
package org.intellij.lang.regexp.psi;

public interface RegExpGroup extends RegExpElement {
  /** The kinds of groups, by how they begin. */
  enum Type {
    CAPTURING_GROUP,
    NON_CAPTURING,
    POSITIVE_LOOKAHEAD,
    NEGATIVE_LOOKAHEAD,
    POSITIVE_LOOKBEHIND,
    NEGATIVE_LOOKBEHIND,
    /** "(?<name>...)" */
    NAMED_GROUP,
    /** "(?P<name>...)" */
    PYTHON_NAMED_GROUP
  }

  Type getType();

  /** Whether the group has a name, in any of the named-group syntaxes. */
  boolean isAnyNamedGroup();

  String getGroupName();
}
