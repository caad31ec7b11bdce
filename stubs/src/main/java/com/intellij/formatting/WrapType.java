// Stand-in for the host IDE's platform: when a block's text is wrapped.
package com.intellij.formatting;

public enum WrapType { ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG }
