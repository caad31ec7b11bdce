/*
 * Stub-side view of a JavaScript definition expression, combining qualified-name, naming,
 * implicit-element and type-owner stub contracts with an optional initializer reference and two
 * flags.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.psi.stubs.NamedStub;

import org.jetbrains.annotations.Nullable;

public interface JSDefinitionExpressionStub extends JSQualifiedStub<JSDefinitionExpression>, NamedStub<JSDefinitionExpression>, JSImplicitElementProviderStub<JSDefinitionExpression>, JSTypeOwnerStub<JSDefinitionExpression> { 
  @Nullable
  String getInitializerReference();

  boolean isDeclaration();
  boolean keepsInitializerStub();
}
