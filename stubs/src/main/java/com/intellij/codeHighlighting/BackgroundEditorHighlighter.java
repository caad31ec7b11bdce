// Stand-in for the host IDE's platform: the highlighting an editor runs in the background.
package com.intellij.codeHighlighting;

public interface BackgroundEditorHighlighter {
}
