// Stand-in for the host's XML support: what a tag holds (tags, texts).
package com.intellij.psi.xml;

public interface XmlTagChild extends XmlElement {
}
