// Stand-in for the host IDE's platform: something the IDE can go to.
package com.intellij.pom;

public interface Navigatable {
}
