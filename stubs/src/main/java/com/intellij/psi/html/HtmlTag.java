// Stand-in for the host IDE's HTML support: a tag of an HTML file (its names are not case sensitive).
package com.intellij.psi.html;

import com.intellij.psi.xml.XmlTag;

public interface HtmlTag extends XmlTag {
}
