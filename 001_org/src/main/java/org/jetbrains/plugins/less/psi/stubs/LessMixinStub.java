package org.jetbrains.plugins.less.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSMixin;

/**
 * The stub of a mixin: its name with the "." or "#".
 */
public class LessMixinStub extends StubBase<LESSMixin> {
  private final String myName;

  @SuppressWarnings("rawtypes")
  public LessMixinStub(StubElement parent, IStubElementType elementType, @NotNull String name) {
    super(parent, elementType);
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }
}
