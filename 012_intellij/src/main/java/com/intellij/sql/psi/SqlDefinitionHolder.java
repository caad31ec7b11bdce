package com.intellij.sql.psi;

/**
 * An element holding definitions it makes visible to the statements after it.
 */
public interface SqlDefinitionHolder extends SqlElement {
}
