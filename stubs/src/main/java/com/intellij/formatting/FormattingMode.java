// Stand-in for the host IDE's platform: what a formatting run is for.
package com.intellij.formatting;

public enum FormattingMode { REFORMAT, ADJUST_INDENT, ADJUST_INDENT_ON_ENTER }
