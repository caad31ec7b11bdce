/*
 * Declares the stub for a default export assignment: a JavaScript stub element that also owns a
 * type and stores an initializer reference string.
 */
package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.JSTypeOwnerStub;

public interface ES6ExportDefaultAssignmentStub extends JSStubElement<ES6ExportDefaultAssignment>, JSTypeOwnerStub<ES6ExportDefaultAssignment> {
  String getInitializerReference();
}
