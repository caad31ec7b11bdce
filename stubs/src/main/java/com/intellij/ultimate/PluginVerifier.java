// Stand-in for the host IDE's platform: the licence check of a plug-in. No licence can be had here: the check always refuses,
// so whatever calls it (a constructor) is not created.
package com.intellij.ultimate;

public final class PluginVerifier {
  private PluginVerifier() { }

  public static void verifyUltimatePlugin(UltimateVerifier verifier) {
    throw new IllegalStateException("licence check refused: no licence for this plug-in");
  }
}
