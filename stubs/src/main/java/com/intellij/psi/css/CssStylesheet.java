// Stand-in for the host IDE's CSS plug-in: the style sheet node of a file: its rulesets and at-rules.
package com.intellij.psi.css;

public interface CssStylesheet extends CssElement {
}
