package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.psi.stubs.StubElement;

/**
 * The stub of a class's "extends" or "implements" list.
 */
public interface ES6ReferenceListStub extends StubElement<ES6ReferenceList> {
}
