// Stand-in for the host IDE's platform: wrapping of a block (this host's formatter does not wrap long lines).
package com.intellij.formatting;

public class Wrap {
}
