// Stand-in for the host IDE's application settings store: its config folder, the persistent components whose state it keeps, and the stream providers installed over it.
// An application service or component with a state spec (a bean or an element) has its state read when it is created and written when the program ends
// (or when save() is asked), in the file its first storage names (<application><component name="...">): through the first
// installed stream provider applicable to that file (not for a storage that does not roam), else in the config folder.
package com.intellij.configurationStore

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.impl.ComponentManagerImpl
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.util.xmlb.XmlSerializer
import org.jdom.Document
import org.jdom.Element
import org.jdom.input.SAXBuilder
import org.jdom.output.Format
import org.jdom.output.XMLOutputter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.file.Files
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

  /** The components kept, by file spec, then by name. */
  private val myComponents = LinkedHashMap<String, LinkedHashMap<String, PersistentStateComponent<*>>>()
  private var myHookAdded = false

  /** Reads the component's state from its storage (when stored there) and keeps the component for saving. */
  fun initComponent(component: Any) {
    val spec = getStateSpec(component.javaClass) ?: return
    if (component !is PersistentStateComponent<*> || spec.storages.isEmpty()) return
    // a component whose state is an element is kept too
    val elementState = component.state is Element || component.javaClass.methods.any { it.name == "loadState" && it.parameterTypes.singleOrNull() == Element::class.java }
    val storage = spec.storages[0]
    synchronized(myComponents) {
      myComponents.getOrPut(storage.value) { LinkedHashMap() }[spec.name] = component
      if (!myHookAdded) {
        myHookAdded = true
        Runtime.getRuntime().addShutdownHook(Thread({ save() }, "application settings store"))
      }
    }
    val stored = read(storage.value, storage.roamingType)[spec.name] ?: return
    if (elementState) {
      @Suppress("UNCHECKED_CAST")
      (component as PersistentStateComponent<Element>).loadState(stored.clone() as Element)
      return
    }
    val current = component.state ?: return
    val loaded = current.javaClass.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
    XmlSerializer.deserializeInto(loaded, stored)
    @Suppress("UNCHECKED_CAST")
    (component as PersistentStateComponent<Any>).loadState(loaded)
  }

  /** Writes the states of the components kept into their storages. */
  fun save() {
    val files = synchronized(myComponents) { myComponents.mapValues { LinkedHashMap(it.value) } }
    for ((fileSpec, components) in files) {
      val root = Element("application")
      for ((name, component) in components) {
        val state = component.state ?: continue
        val element = if (state is Element) state.clone() as Element else XmlSerializer.serialize(state)
        root.addContent(element.setName("component").setAttribute("name", name))
      }
      if (root.content.isEmpty() && !Files.exists(configDir.resolve(fileSpec))) continue  // nothing to keep, nothing kept before
      val bytes = ByteArrayOutputStream().also { XMLOutputter(Format.getPrettyFormat()).output(Document(root), it) }.toByteArray()
      val roamingType = components.values.first().javaClass.let { getStateSpec(it)!!.storages[0].roamingType }
      val provider = provider(fileSpec, roamingType)
      if (provider != null) {
        provider.write(fileSpec, bytes, bytes.size, roamingType)
      }
      else {
        val file = configDir.resolve(fileSpec)
        Files.createDirectories(file.parent)
        Files.write(file, bytes)
      }
    }
  }

  private fun provider(fileSpec: String, roamingType: RoamingType): StreamProvider? =
    if (roamingType == RoamingType.DISABLED) null else myStreamProviders.firstOrNull { it.isApplicable(fileSpec, roamingType) }

  /** The component elements of the file, by name (none when it is not stored). */
  private fun read(fileSpec: String, roamingType: RoamingType): Map<String, Element> {
    var bytes: ByteArray? = null
    val provider = provider(fileSpec, roamingType)
    if (provider != null) provider.read(fileSpec, roamingType) { bytes = it?.readBytes() }
    else configDir.resolve(fileSpec).takeIf { Files.isRegularFile(it) }?.let { bytes = Files.readAllBytes(it) }
    val content = bytes ?: return emptyMap()
    val root = SAXBuilder().build(ByteArrayInputStream(content)).rootElement
    return root.getChildren("component").map { it as Element }.associateBy { it.getAttributeValue("name") }
  }
}
