package org.jetbrains.plugins.less.psi.stubs;

import com.intellij.psi.css.impl.stubs.base.CssNamedStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSMixin;

/**
 * The stub of a mixin: its name with the "." or "#".
 */
public class LessMixinStub extends CssNamedStub<LESSMixin> {
  /**
   * The name must be the mixin's full name with "." or "#", because it becomes the index key.
   */
  @SuppressWarnings("rawtypes")
  public LessMixinStub(StubElement parent, IStubElementType elementType, @NotNull String name) {
    super(parent, elementType, name);
  }
}
