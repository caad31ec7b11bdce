// Stand-in for the host IDE's platform: an action that changes files (intentions and quick fixes).
package com.intellij.codeInsight.intention;

public interface FileModifier {
}
