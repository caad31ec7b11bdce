package com.intellij.lang.ecmascript6.psi;

/**
 * A meta property ("new.target", "import.meta").
 */
public interface Es6MetaProperty extends com.intellij.lang.javascript.psi.JSExpression {
}
