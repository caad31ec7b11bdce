// Stand-in for the host IDE's platform: where an element's description is shown (what ElementDescriptionUtil words it for).
package com.intellij.psi;

public abstract class ElementDescriptionLocation {
}
