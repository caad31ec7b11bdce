// Stand-in for the host IDE's platform: the text ranges a formatting run is to change.
package com.intellij.formatting;

public class FormatTextRanges {
}
