// Stand-in for the host IDE's platform: a library among a module's dependencies.
package com.intellij.openapi.roots;

public interface LibraryOrderEntry extends OrderEntry {
}
