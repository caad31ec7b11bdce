// Stand-in for the host IDE's platform: a coloured text component used to render cells.
package com.intellij.ui;

public class SimpleColoredRenderer extends SimpleColoredComponent {
}
