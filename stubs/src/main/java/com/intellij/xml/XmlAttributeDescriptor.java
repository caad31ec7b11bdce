// Stand-in for the host IDE's XML plug-in: what a schema says about an attribute of a tag.
package com.intellij.xml;

public interface XmlAttributeDescriptor {
  /** The attribute's name. */
  String getName();

  /** Whether a tag must have the attribute. */
  default boolean isRequired() { return false; }

  /** The element that declares the attribute (none known by default). */
  default com.intellij.psi.PsiElement getDeclaration() { return null; }

  /** Ties the descriptor to the element it describes. */
  default void init(com.intellij.psi.PsiElement element) {}

  /** Whether the value can only be the default one. */
  default boolean isFixed() { return false; }

  default boolean hasIdType() { return false; }

  default boolean hasIdRefType() { return false; }

  default String getDefaultValue() { return null; }

  /** Whether the value is one of the enumerated values. */
  default boolean isEnumerated() { return false; }

  /** The values the attribute may take (none when any value goes). */
  default String[] getEnumeratedValues() { return null; }
}
