package org.jetbrains.plugins.less.psi.stubs;

import com.intellij.psi.css.impl.stubs.base.CssNamedStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;

/**
 * The stub of a variable declaration: the variable's name (without "@").
 */
public class LessVariableDeclarationStub extends CssNamedStub<LESSVariableDeclaration> {
  @SuppressWarnings("rawtypes")
  public LessVariableDeclarationStub(StubElement parent, IStubElementType elementType, @NotNull String name) {
    // The name must have no "@"; lookups by the variable index use the same bare form.
    super(parent, elementType, name);
  }
}
