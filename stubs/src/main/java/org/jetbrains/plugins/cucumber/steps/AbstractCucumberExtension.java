// Stand-in for the IDE's Cucumber plug-in: base of the frameworks' extensions.
package org.jetbrains.plugins.cucumber.steps;

import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;

public abstract class AbstractCucumberExtension implements CucumberJvmExtensionPoint {
}
