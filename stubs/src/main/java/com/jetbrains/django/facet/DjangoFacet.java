// Stand-in for the IDE's Python plug-in: the Django facet of a module. This host knows no facets: no module has one.
package com.jetbrains.django.facet;

import com.intellij.openapi.module.Module;

public final class DjangoFacet {
  private DjangoFacet() { }

  /** The module's Django facet, or null (always, in this host). */
  public static DjangoFacet getInstance(Module module) { return null; }
}
