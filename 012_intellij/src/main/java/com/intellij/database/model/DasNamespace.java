package com.intellij.database.model;

/**
 * A database or schema: an object that holds other objects by name.
 */
public interface DasNamespace extends DasObject {
}
