// Stand-in for the IDE's RegExp plug-in: what the language of a regular expression's host (a JavaScript regex literal, ...) supports;
// registered per host class as "regExpLanguageHost" (forClass, implementationClass) and asked through RegExpLanguageHosts.
package org.intellij.lang.regexp;

import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;

import java.util.EnumSet;

public interface RegExpLanguageHost {
  String[][] EMPTY_COMPLETION_ITEMS_ARRAY = new String[0][];
  EnumSet<RegExpGroup.Type> EMPTY_NAMED_GROUP_TYPES = EnumSet.noneOf(RegExpGroup.Type.class);

  /** How far look-behind groups are supported. */
  enum Lookbehind {
    NOT_SUPPORTED,
    /** Alternatives of fixed lengths each. */
    VARIABLE_LENGTH_ALTERNATION,
    FULL
  }

  boolean characterNeedsEscaping(char c);

  boolean supportsPerl5EmbeddedComments();

  boolean supportsPossessiveQuantifiers();

  boolean supportsPythonConditionalRefs();

  boolean supportsNamedGroupSyntax(RegExpGroup group);

  boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref);

  EnumSet<RegExpGroup.Type> getSupportedNamedGroupTypes(RegExpElement context);

  /** A group name: letters and digits, starting with a letter. */
  default boolean isValidGroupName(String name, RegExpGroup group) {
    if (name == null || name.isEmpty() || !Character.isLetter(name.charAt(0))) return false;
    for (int i = 1; i < name.length(); i++) if (!Character.isLetterOrDigit(name.charAt(i))) return false;
    return true;
  }

  boolean supportsExtendedHexCharacter(RegExpChar regExpChar);

  Lookbehind supportsLookbehind(RegExpGroup lookbehindGroup);

  boolean isValidCategory(String category);

  boolean isValidPropertyValue(String propertyName, String value);

  String[][] getAllPropertyValues(String propertyName);

  String[][] getAllKnownProperties();

  String getPropertyDescription(String name);

  String[][] getKnownCharacterClasses();
}
