// Stand-in for the host IDE's XML plug-in: what a namespace's schema says about its elements.
package com.intellij.xml;

public interface XmlNSDescriptor {
}
