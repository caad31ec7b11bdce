// Stand-in for the host IDE's platform: writes a state bean as <option name="..." value="..."/> elements, one per property (a public
// getter with its setter, or a public field) holding a string, number, boolean or enum value; null values are left out.
package com.intellij.util.xmlb;

import org.jdom.Element;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public final class XmlSerializer {
  private XmlSerializer() { }

  public static Element serialize(Object bean) {
    Element element = new Element(bean.getClass().getSimpleName());
    for (Map.Entry<String, Accessor> property : properties(bean.getClass()).entrySet()) {
      Object value = property.getValue().get(bean);
      if (value != null) element.addContent(new Element("option").setAttribute("name", property.getKey()).setAttribute("value", value.toString()));
    }
    return element;
  }

  /** Sets the bean's properties from the options of the element. */
  public static void deserializeInto(Object bean, Element element) {
    Map<String, Accessor> properties = properties(bean.getClass());
    for (Object child : element.getChildren("option")) {
      Accessor accessor = properties.get(((Element)child).getAttributeValue("name"));
      if (accessor != null) accessor.set(bean, ((Element)child).getAttributeValue("value"));
    }
  }

  private interface Accessor {
    Object get(Object bean);
    void set(Object bean, String value);
  }

  private static Map<String, Accessor> properties(Class<?> aClass) {
    Map<String, Accessor> result = new LinkedHashMap<>();
    for (Field field : aClass.getFields()) {
      if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || !isValueType(field.getType())) continue;
      result.put(field.getName(), new Accessor() {
        @Override public Object get(Object bean) { return invoke(() -> field.get(bean)); }
        @Override public void set(Object bean, String value) { invoke(() -> { field.set(bean, convert(value, field.getType())); return null; }); }
      });
    }
    for (Method getter : aClass.getMethods()) {
      String name = getter.getName();
      String property = name.startsWith("get") && name.length() > 3 ? name.substring(3) : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
      if (property == null || getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers()) || !isValueType(getter.getReturnType())) continue;
      Method setter;
      try {
        setter = aClass.getMethod("set" + property, getter.getReturnType());
      }
      catch (NoSuchMethodException e) {
        continue;
      }
      result.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), new Accessor() {
        @Override public Object get(Object bean) { return invoke(() -> getter.invoke(bean)); }
        @Override public void set(Object bean, String value) { invoke(() -> setter.invoke(bean, convert(value, getter.getReturnType()))); }
      });
    }
    return result;
  }

  private static boolean isValueType(Class<?> type) {
    return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type.isEnum();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(String value, Class<?> type) {
    if (type == String.class) return value;
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
    if (type == int.class || type == Integer.class) return Integer.parseInt(value);
    if (type == long.class || type == Long.class) return Long.parseLong(value);
    if (type == double.class || type == Double.class) return Double.parseDouble(value);
    if (type.isEnum()) return Enum.valueOf((Class<Enum>)type, value);
    throw new IllegalArgumentException("Cannot read a " + type.getName());
  }

  private interface Call { Object call() throws ReflectiveOperationException; }

  private static Object invoke(Call call) {
    try {
      return call.call();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
