// Stand-in for the host IDE's platform: where an action goes in a group.
package com.intellij.openapi.actionSystem;

public enum Anchor { FIRST, LAST, BEFORE, AFTER }
