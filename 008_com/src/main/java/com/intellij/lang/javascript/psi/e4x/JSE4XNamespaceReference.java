package com.intellij.lang.javascript.psi.e4x;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * The namespace qualifying a name in ActionScript/E4X ("ns" of "ns::name").
 */
public interface JSE4XNamespaceReference extends JSElement {
}
