// Stand-in for the host IDE's platform: a shortcut of an action.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
