package com.intellij.database.psi;

import com.intellij.database.model.DasTypedObject;

import org.jetbrains.annotations.NotNull;

/**
 * The element of an attribute of an object (a column of a type or of a routine's result, an object type's attribute) of a data source's model.
 */
public class DbObjectAttributeImpl extends DbElementImpl<DasTypedObject, DbElement> {
  /**
   * The parent is the element that owns the attribute; the delegate carries the attribute's type.
   */
  public DbObjectAttributeImpl(@NotNull DbElement parent, @NotNull DasTypedObject delegate) {
    super(parent, delegate);
  }
}
