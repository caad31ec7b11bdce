// Stand-in for the host IDE's platform: writes a state bean as <option name="..." value="..."/> elements, one per property (a public
// getter with its setter, or a public field; by name) holding a string, number, boolean or enum value; null values and the values a
// new bean of the class has are left out. A list property (of such values, or of beans) is written as
// <option name="..."><list>...</list></option> (an @XCollection one as the items themselves); @Attribute makes a value an attribute of
// the bean's element, @OptionTag renames its option, @Tag names a bean's element, @Transient leaves a property out (each on the
// getter or the setter). A map property (text keys; values or beans) is written as
// <option name="..."><map><entry key="..." value="..."/> (or <entry key="..."><Bean .../></entry>)...</map></option>.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;
import org.jdom.Element;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class XmlSerializer {
  private XmlSerializer() { }

  public static Element serialize(Object bean) {
    Tag tag = bean.getClass().getAnnotation(Tag.class);
    Element element = new Element(tag != null && !tag.value().isEmpty() ? tag.value() : bean.getClass().getSimpleName());
    Object defaults = newInstance(bean.getClass());
    for (Map.Entry<String, Accessor> property : properties(bean.getClass()).entrySet()) {
      Accessor accessor = property.getValue();
      Object value = accessor.get(bean);
      if (value == null || defaults != null && value.equals(accessor.get(defaults))) continue;
      if (accessor.mapValueType != null) {
        if (((Map<?, ?>)value).isEmpty()) continue;
        Element map = new Element("map");
        for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
          if (entry.getValue() == null) continue;
          Element written = new Element("entry").setAttribute("key", String.valueOf(entry.getKey()));
          if (isValueType(accessor.mapValueType)) written.setAttribute("value", entry.getValue().toString());
          else written.addContent(serialize(entry.getValue()));
          map.addContent(written);
        }
        element.addContent(new Element("option").setAttribute("name", property.getKey()).addContent(map));
        continue;
      }
      if (accessor.itemType == null) {
        if (accessor.attribute) element.setAttribute(property.getKey(), value.toString());
        else element.addContent(new Element("option").setAttribute("name", property.getKey()).setAttribute("value", value.toString()));
        continue;
      }
      List<?> items = (List<?>)value;
      if (items.isEmpty()) continue;
      List<Element> written = new ArrayList<>();
      for (Object item : items) {
        if (item == null) continue;
        written.add(isValueType(accessor.itemType) ? new Element("option").setAttribute("value", item.toString()) : serialize(item));
      }
      if (accessor.collection) {
        for (Element item : written) element.addContent(item);
      }
      else {
        Element list = new Element("list");
        for (Element item : written) list.addContent(item);
        element.addContent(new Element("option").setAttribute("name", property.getKey()).addContent(list));
      }
    }
    return element;
  }

  /** A new bean of the class with the properties the element holds. */
  public static <T> T deserialize(Element element, Class<T> aClass) {
    T bean = aClass.cast(newInstance(aClass));
    deserializeInto(bean, element);
    return bean;
  }

  /** Writes the bean's properties into the element (as serialize writes them into the bean's own). */
  public static void serializeInto(Object bean, Element element) {
    Element written = serialize(bean);
    for (Object attribute : new ArrayList<>(written.getAttributes())) element.setAttribute(((org.jdom.Attribute)attribute).getName(), ((org.jdom.Attribute)attribute).getValue());
    for (Object child : new ArrayList<>(written.getChildren())) element.addContent(((Element)child).detach());
  }

  /** Sets the bean's properties from the options (and attributes) of the element. */
  public static void deserializeInto(Object bean, Element element) {
    Map<String, Accessor> properties = properties(bean.getClass());
    for (Map.Entry<String, Accessor> property : properties.entrySet()) {
      Accessor accessor = property.getValue();
      if (accessor.attribute && element.getAttributeValue(property.getKey()) != null) {
        accessor.set(bean, element.getAttributeValue(property.getKey()));
      }
      else if (accessor.collection) {
        accessor.set(bean, readItems(accessor.itemType, element.getChildren()));
      }
    }
    for (Object child : element.getChildren("option")) {
      Element option = (Element)child;
      Accessor accessor = properties.get(option.getAttributeValue("name"));
      if (accessor == null || accessor.attribute) continue;
      if (accessor.mapValueType != null) {
        if (option.getChild("map") != null) accessor.set(bean, readMap(accessor.mapValueType, option.getChild("map").getChildren("entry")));
        continue;
      }
      if (accessor.itemType == null) {
        accessor.set(bean, option.getAttributeValue("value"));
      }
      else if (option.getChild("list") != null) {
        accessor.set(bean, readItems(accessor.itemType, option.getChild("list").getChildren()));
      }
    }
  }

  private static Map<String, Object> readMap(Class<?> valueType, List<?> entries) {
    Map<String, Object> map = new java.util.LinkedHashMap<>();
    for (Object child : entries) {
      Element entry = (Element)child;
      if (isValueType(valueType)) {
        if (entry.getAttributeValue("value") != null) map.put(entry.getAttributeValue("key"), convert(entry.getAttributeValue("value"), valueType));
      }
      else if (!entry.getChildren().isEmpty()) {
        Object valueBean = newInstance(valueType);
        if (valueBean == null) continue;
        deserializeInto(valueBean, (Element)entry.getChildren().get(0));
        map.put(entry.getAttributeValue("key"), valueBean);
      }
    }
    return map;
  }

  private static List<Object> readItems(Class<?> itemType, List<?> elements) {
    List<Object> items = new ArrayList<>();
    for (Object child : elements) {
      Element item = (Element)child;
      if (isValueType(itemType)) {
        if (item.getName().equals("option")) items.add(convert(item.getAttributeValue("value"), itemType));
        continue;
      }
      Tag tag = itemType.getAnnotation(Tag.class);
      if (!item.getName().equals(tag != null && !tag.value().isEmpty() ? tag.value() : itemType.getSimpleName())) continue;
      Object itemBean = invoke(() -> {
        java.lang.reflect.Constructor<?> constructor = itemType.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
      });
      deserializeInto(itemBean, item);
      items.add(itemBean);
    }
    return items;
  }

  private abstract static class Accessor {
    /** The items' class of a list property, else null. */
    Class<?> itemType;
    /** The values' class of a map property (with text keys), else null. */
    Class<?> mapValueType;
    boolean attribute;
    boolean collection;

    abstract Object get(Object bean);

    /** Sets a value: a text is converted to the property's type; a list property takes the list of items. */
    abstract void set(Object bean, Object value);
  }

  /**
   * Public fields are taken here only when they hold a value type, whereas the platform's
   * serializer also writes list, map and bean fields.
   */
  private static Map<String, Accessor> properties(Class<?> aClass) {
    Map<String, Accessor> result = new java.util.TreeMap<>();
    for (Field field : aClass.getFields()) {
      if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || !isValueType(field.getType())) continue;
      result.put(field.getName(), new Accessor() {
        @Override Object get(Object bean) { return invoke(() -> field.get(bean)); }
        @Override void set(Object bean, Object value) {
          invoke(() -> { field.set(bean, value instanceof String ? convert((String)value, field.getType()) : value); return null; });
        }
      });
    }
    for (Method getter : aClass.getMethods()) {
      String name = getter.getName();
      String property = name.startsWith("get") && name.length() > 3 ? name.substring(3) : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
      if (property == null || getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers())) continue;
      Class<?> itemType = getter.getReturnType() == List.class ? itemType(getter.getGenericReturnType()) : null;
      Class<?> mapValueType = getter.getReturnType() == Map.class ? mapValueType(getter.getGenericReturnType()) : null;
      if (!isValueType(getter.getReturnType()) && itemType == null && mapValueType == null) continue;
      Method setter;
      try {
        setter = aClass.getMethod("set" + property, getter.getReturnType());
      }
      catch (NoSuchMethodException e) {
        continue;
      }
      if (annotation(getter, setter, Transient.class) != null) continue;
      // the bean's class may be one the serializer cannot see (a nested class that is not public)
      getter.setAccessible(true);
      setter.setAccessible(true);
      Accessor accessor = new Accessor() {
        @Override Object get(Object bean) { return invoke(() -> getter.invoke(bean)); }
        @Override void set(Object bean, Object value) {
          invoke(() -> setter.invoke(bean, value instanceof String ? convert((String)value, getter.getReturnType()) : value));
        }
      };
      accessor.itemType = itemType;
      accessor.mapValueType = mapValueType;
      String propertyName = java.beans.Introspector.decapitalize(property);
      Attribute attribute = annotation(getter, setter, Attribute.class);
      OptionTag optionTag = annotation(getter, setter, OptionTag.class);
      accessor.attribute = attribute != null && itemType == null;
      accessor.collection = annotation(getter, setter, XCollection.class) != null && itemType != null;
      if (attribute != null && !attribute.value().isEmpty()) propertyName = attribute.value();
      else if (optionTag != null && !optionTag.value().isEmpty()) propertyName = optionTag.value();
      result.put(propertyName, accessor);
    }
    return result;
  }

  /** A new bean of the class (its values are the defaults, which are not written), or null when it cannot be made so. */
  private static Object newInstance(Class<?> aClass) {
    try {
      java.lang.reflect.Constructor<?> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException | RuntimeException e) {
      return null;
    }
  }

  private static <A extends Annotation> A annotation(Method getter, Method setter, Class<A> annotationClass) {
    A annotation = getter.getAnnotation(annotationClass);
    return annotation != null ? annotation : setter.getAnnotation(annotationClass);
  }

  /** The items' class of a list type whose items are values or beans (with a constructor taking nothing), else null. */
  private static Class<?> itemType(Type listType) {
    if (!(listType instanceof ParameterizedType)) return null;
    Type item = ((ParameterizedType)listType).getActualTypeArguments()[0];
    if (!(item instanceof Class)) return null;
    Class<?> itemClass = (Class<?>)item;
    if (isValueType(itemClass)) return itemClass;
    if (itemClass.isInterface() || Modifier.isAbstract(itemClass.getModifiers())) return null;
    try {
      itemClass.getDeclaredConstructor();
      return itemClass;
    }
    catch (NoSuchMethodException e) {
      return null;
    }
  }

  /** The values' class of a map type with text keys whose values are values or beans (with a constructor taking nothing), else null. */
  private static Class<?> mapValueType(Type mapType) {
    if (!(mapType instanceof ParameterizedType)) return null;
    Type[] arguments = ((ParameterizedType)mapType).getActualTypeArguments();
    Type value = arguments[1] instanceof java.lang.reflect.WildcardType ? ((java.lang.reflect.WildcardType)arguments[1]).getUpperBounds()[0] : arguments[1];
    if (arguments[0] != String.class || !(value instanceof Class)) return null;
    Class<?> valueClass = (Class<?>)value;
    if (isValueType(valueClass)) return valueClass;
    return !valueClass.isInterface() && !Modifier.isAbstract(valueClass.getModifiers()) && newInstance(valueClass) != null ? valueClass : null;
  }

  private static boolean isValueType(Class<?> type) {
    return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type.isEnum();
  }

  /**
   * Only strings, booleans, int, long, double and enums are read here, and other numbers such as
   * float throw; the platform's serializer reads them.
   */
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
