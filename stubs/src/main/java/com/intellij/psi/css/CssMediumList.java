// Stand-in for the host IDE's CSS plug-in: the media query list of an @import or @media rule.
package com.intellij.psi.css;

public interface CssMediumList extends CssElement {
}
