// Stand-in for the host IDE's platform: the patterns of XML elements (injection places are written with them); only the class, as
// the supports name it among their pattern classes.
package com.intellij.patterns;

public class XmlPatterns extends PlatformPatterns {
}
