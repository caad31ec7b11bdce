// Stand-in for the host IDE's platform: the kind of a drag (move, copy, link).
package com.intellij.ide.dnd;

public enum DnDAction { ADD, COPY, MOVE, LINK }
