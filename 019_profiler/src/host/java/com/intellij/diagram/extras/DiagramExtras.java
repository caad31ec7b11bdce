// Stand-in for the host IDE's diagram framework: what a kind of diagram adds to the framework's defaults (none here).
package com.intellij.diagram.extras;

/**
 * No members: an instance adds nothing to the defaults.
 */
public class DiagramExtras<T> {
}
