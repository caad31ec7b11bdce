// Stand-in for the host IDE's platform: told when the global colour scheme changes (EditorColorsManager.TOPIC).
package com.intellij.openapi.editor.colors;

public interface EditorColorsListener extends EditorColorsManager.Listener {
}
