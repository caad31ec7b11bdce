// Stand-in for the host IDE's graph view API: an edge of a Graph2D, with only the members the parts call.
package com.intellij.openapi.graph.base;

public class Edge {
}
