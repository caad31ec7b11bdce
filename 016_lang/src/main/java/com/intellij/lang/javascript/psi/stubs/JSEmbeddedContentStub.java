package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.psi.stubs.StubElement;

/**
 * The stub of code embedded in another language's file.
 */
public interface JSEmbeddedContentStub extends StubElement<JSEmbeddedContent> {
}
