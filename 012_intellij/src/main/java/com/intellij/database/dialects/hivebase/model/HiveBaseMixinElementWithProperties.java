/*
 * Filters a Hive element's properties by dropping a fixed set of bookkeeping names. The default
 * method needs the implementing object to also be a HiveBaseElementWithProperties.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface HiveBaseMixinElementWithProperties extends BasicNamedElement {

  /**
   * As an interface field this is implicitly static and shared by all implementers. Names are
   * matched exactly and are case-sensitive.
   */
  Set<String> ignoredProperties = ContainerUtil.newHashSet("transient_lastDdlTime",
                                                           "last_modified_by",
                                                           "last_modified_time",
                                                           "numFiles",
                                                           "totalSize");

  default @NotNull List<NameValue> getNonIgnoredProperties() {
    // A new list is built on each call and keeps the source order. For properties numFiles, a and
    // totalSize, only a remains.
    List<NameValue> properties = ContainerUtil.newLinkedList();
    // The cast throws ClassCastException if the implementer is not also a
    // HiveBaseElementWithProperties.
    for (NameValue property: ((HiveBaseElementWithProperties) this).getProperties()) {
      if (!ignoredProperties.contains(property.getName())) {
        properties.add(property);
        }
      }
    return properties;
  }
}
