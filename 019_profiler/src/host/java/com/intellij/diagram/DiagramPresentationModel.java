// Stand-in for the host IDE's diagram framework: how a diagram's nodes and edges look (the framework's own diagrams).
package com.intellij.diagram;

/**
 * No members: it only types the model passed to createDataModel.
 */
public interface DiagramPresentationModel {
}
