package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.families.NamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the Root kinds share.
 */
public interface HiveBaseRoot extends BasicRoot {
  /**
   * The schemas under this root; the Mod root narrows this to a modifiable family.
   */
  @NotNull NamingFamily<? extends HiveBaseSchema> getSchemas();
}
