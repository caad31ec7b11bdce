package com.intellij.lang.javascript.psi;

/**
 * Identity of a type after resolving: types that resolve alike give equal ids.
 */
public interface JSResolvedTypeId {
}
