package com.intellij.lang.javascript.psi.stubs;

/**
 * Registry of the keys of user strings put into indexing data.
 */
public class JSUserStringsRegistry {
}
