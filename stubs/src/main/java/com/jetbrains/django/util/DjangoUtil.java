// Stand-in for the IDE's Python plug-in: Django helpers. Django settings come from a module's Django facet, and this host has no
// facets: there is nothing to add.
package com.jetbrains.django.util;

import com.intellij.openapi.module.Module;

import java.util.Map;

public final class DjangoUtil {
  private DjangoUtil() { }

  /** Adds the variables of the module's Django facet (none in this host). */
  public static void addDjangoSettingsToEnv(Module module, Map<String, String> envs) { }
}
