package com.intellij.lang.javascript.psi.ecmal4;

/**
 * A class a markup file defines (a Flex MXML component).
 */
public interface XmlBackedJSClass extends JSClass {
}
