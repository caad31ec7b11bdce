// Stand-in for the host IDE's platform: the indent options editor that also shows the smart tabs and continuation indent.
package com.intellij.application.options;

public class SmartIndentOptionsEditor extends IndentOptionsEditor {
}
