/*
 * Stub contract for a JavaScript property that merges implicit-element, qualified-name and
 * type-owner stub roles and adds an optional initializer reference.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSProperty;

import org.jetbrains.annotations.Nullable;

public interface JSPropertyStub extends JSImplicitElementProviderStub<JSProperty>, JSStubElement<JSProperty>, JSQualifiedStub<JSProperty>,
                                        JSTypeOwnerStub<JSProperty> {
  @Nullable
  String getInitializerReference();
}
