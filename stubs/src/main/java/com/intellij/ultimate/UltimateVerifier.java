// Stand-in for the host IDE's platform: the application service the licence check is handed.
package com.intellij.ultimate;

public class UltimateVerifier {
  public UltimateVerifier() { }
}
