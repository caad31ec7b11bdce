// Stand-in for the host IDE's application settings store: its config folder, the persistent components whose state it keeps, and the stream providers installed over it.
package com.intellij.configurationStore

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.impl.ComponentManagerImpl
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.CopyOnWriteArrayList

object ApplicationStore {
  private val myStreamProviders = CopyOnWriteArrayList<StreamProvider>()

  /** The config folder: the system property "host.config.path", else "config" in the working directory. */
  val configDir: Path
    get() = Paths.get(System.getProperty("host.config.path") ?: "config").toAbsolutePath()

  /**
   * Classes of the persistent components whose state the store keeps: the application services and
   * components the descriptors register whose class has a state spec (classes that cannot be loaded
   * are left to the start to report).
   */
  val componentClasses: List<Class<*>>
    get() {
      PluginManagerCore.ensureLoaded()
      val application = ApplicationManager.getApplication() as ComponentManagerImpl
      val result = ArrayList<Class<*>>()
      fun add(className: String?, plugin: PluginDescriptor?) {
        val aClass = try {
          Class.forName(className ?: return, false, ExtensionsAreaImpl.classLoader(plugin))
        }
        catch (e: ClassNotFoundException) { return }
        catch (e: LinkageError) { return }
        if (getStateSpec(aClass) != null && aClass !in result) result.add(aClass)
      }
      for (service in application.serviceDescriptors) add(service.implementation, service.pluginDescriptor)
      for (component in application.componentConfigs) add(component.implementationClass, component.plugin)
      return result
    }

  val streamProviders: List<StreamProvider>
    get() = myStreamProviders

  fun addStreamProvider(provider: StreamProvider) {
    myStreamProviders.add(provider)
  }
}
