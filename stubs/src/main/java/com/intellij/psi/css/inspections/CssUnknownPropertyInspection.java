// Stand-in for the host IDE's CSS plug-in: a CSS inspection, known here by its class (the checks it makes are not part of this host).
package com.intellij.psi.css.inspections;

public class CssUnknownPropertyInspection extends CssApiBaseInspection {
}
