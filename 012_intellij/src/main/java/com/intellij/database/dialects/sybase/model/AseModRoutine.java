package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModRoutine kinds share.
 */
public interface AseModRoutine extends AseRoutine, BasicModRoutine, BasicModNamedElement {
  /**
   * Arguments are narrowed to the modifiable family so they can be changed in place.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends AseModArgument> getArguments();

  void setComment(@Nullable String comment);

  void setSourceTextLength(int sourceTextLength);
}
