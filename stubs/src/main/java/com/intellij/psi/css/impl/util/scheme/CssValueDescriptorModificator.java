// Stand-in for the host IDE's CSS plug-in: derives descriptors of a value grammar from others.
package com.intellij.psi.css.impl.util.scheme;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CssValueDescriptorModificator {
  private CssValueDescriptorModificator() { }

  /** A copy of the descriptor placed under the parent (a named value or a property's value reached through a reference). */
  @NotNull
  public static CssValueDescriptor withParent(@NotNull CssValueDescriptor descriptor, @Nullable CssValueDescriptor parent) {
    return descriptor.withParent(parent);
  }
}
