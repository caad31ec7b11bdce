// Stand-in for the host IDE's platform: the editor of a language's indent options (indent and continuation sizes, tabs).
package com.intellij.application.options;

public class IndentOptionsEditor {
}
