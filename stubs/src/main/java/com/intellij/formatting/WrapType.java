// Stand-in for the host IDE's platform: when a block is put on a new line (this host's formatter does not wrap long lines).
package com.intellij.formatting;

public enum WrapType { ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG }
