package com.intellij.database.model;

/**
 * A cluster: a group of tables stored together, a schema child of its own kind.
 */
public interface DasCluster extends DasObject {
}
