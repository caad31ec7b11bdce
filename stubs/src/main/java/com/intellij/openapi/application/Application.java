// Stand-in for the host IDE's platform: the application: services and components.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
}
