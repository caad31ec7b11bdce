// Stand-in for the host IDE's platform: an owner of extension points (the application; one area here).
package com.intellij.openapi.extensions;

public interface AreaInstance {
}
