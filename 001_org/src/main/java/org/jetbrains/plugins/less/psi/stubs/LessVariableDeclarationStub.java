package org.jetbrains.plugins.less.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;

/**
 * The stub of a variable declaration: the variable's name (without "@").
 */
public class LessVariableDeclarationStub extends StubBase<LESSVariableDeclaration> {
  private final String myName;

  @SuppressWarnings("rawtypes")
  public LessVariableDeclarationStub(StubElement parent, IStubElementType elementType, @NotNull String name) {
    super(parent, elementType);
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }
}
