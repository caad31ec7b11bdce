// Stand-in for the host IDE's platform: one search run, shared by the request collectors it makes.
package com.intellij.psi.search;

public class SearchSession {
}
