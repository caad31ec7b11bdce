// Stand-in for the host IDE's platform: the protocol reader base. A protocol value is an interface; reading a JSON object as one
// gives an object whose methods read the object's fields: x(), getX(), isX() and Kotlin properties read the field "x" (or the
// name a @JsonField gives), as the method's return type says: strings, numbers, booleans, enums (by protocol name: "breakOnStart"
// is BREAK_ON_START, "no-referrer" NO_REFERRER, unknown ones NO_ENUM_CONST), lists, maps, other protocol values, or any JSON
// primitive. A field that is absent reads as null (numbers: -1, booleans: false).
package org.jetbrains.jsonProtocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import org.jetbrains.io.JsonReaderEx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProtocolReaders {
  private ProtocolReaders() { }

  /** Reads the JSON the reader is at as a value of the interface. */
  public static <T> T read(Class<T> type, JsonReaderEx reader) {
    return type.cast(convert(JsonParser.parseReader(reader), type));
  }

  /** The JSON element as a value of the interface. */
  public static <T> T read(Class<T> type, JsonElement element) {
    return type.cast(convert(element, type));
  }

  /** The JSON a value read here was read from, or null for another object. */
  public static JsonElement jsonOf(Object value) {
    if (value != null && Proxy.isProxyClass(value.getClass()) && Proxy.getInvocationHandler(value) instanceof Handler) {
      return ((Handler)Proxy.getInvocationHandler(value)).myJson;
    }
    return null;
  }

  private static Object convert(JsonElement json, Type type) {
    if (json == null || json instanceof JsonNull) return null;
    Class<?> raw = raw(type);
    if (raw == String.class || raw == CharSequence.class) return json.isJsonPrimitive() ? json.getAsString() : json.toString();
    if (raw == int.class || raw == Integer.class) return json.getAsNumber().intValue();
    if (raw == long.class || raw == Long.class) return json.getAsNumber().longValue();
    if (raw == double.class || raw == Double.class) return json.getAsNumber().doubleValue();
    if (raw == float.class || raw == Float.class) return json.getAsNumber().floatValue();
    if (raw == boolean.class || raw == Boolean.class) return json.getAsBoolean();
    if (raw == JsonElement.class || raw == JsonObject.class) return json;
    if (raw == JsonReaderEx.class) return new JsonReaderEx(json.toString());
    if (raw.isEnum()) return enumConstant(raw, json.getAsString());
    if (raw == Object.class) {
      if (!json.isJsonPrimitive()) return json;
      JsonPrimitive primitive = json.getAsJsonPrimitive();
      return primitive.isBoolean() ? (Object)primitive.getAsBoolean() : primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
    }
    if (List.class.isAssignableFrom(raw) || raw == Iterable.class || raw == java.util.Collection.class) {
      Type elementType = typeArgument(type, 0);
      List<Object> list = new ArrayList<>();
      for (JsonElement element : json.getAsJsonArray()) list.add(convert(element, elementType));
      return list;
    }
    if (raw == int[].class) {
      JsonArray array = json.getAsJsonArray();
      int[] result = new int[array.size()];
      for (int i = 0; i < result.length; i++) result[i] = array.get(i).getAsInt();
      return result;
    }
    if (Map.class.isAssignableFrom(raw)) {
      Type valueType = typeArgument(type, 1);
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) map.put(entry.getKey(), convert(entry.getValue(), valueType));
      return map;
    }
    if (raw.isInterface()) {
      return Proxy.newProxyInstance(raw.getClassLoader(), new Class<?>[]{raw}, new Handler(json));
    }
    throw new IllegalArgumentException("Cannot read " + type + " from " + json);
  }

  private static Class<?> raw(Type type) {
    if (type instanceof Class) return (Class<?>)type;
    if (type instanceof ParameterizedType) return (Class<?>)((ParameterizedType)type).getRawType();
    if (type instanceof WildcardType) return raw(((WildcardType)type).getUpperBounds()[0]);
    return Object.class;
  }

  private static Type typeArgument(Type type, int index) {
    if (type instanceof ParameterizedType) {
      Type argument = ((ParameterizedType)type).getActualTypeArguments()[index];
      return argument instanceof WildcardType ? ((WildcardType)argument).getUpperBounds()[0] : argument;
    }
    return Object.class;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static Object enumConstant(Class<?> enumClass, String value) {
    String name = value.replace('-', '_').replace(' ', '_').replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(java.util.Locale.ROOT);
    Object fallback = null;
    for (Object constant : enumClass.getEnumConstants()) {
      String constantName = ((Enum)constant).name();
      if (constantName.equals(name) || constant.toString().equals(value)) return constant;
      if (constantName.equals("NO_ENUM_CONST")) fallback = constant;
    }
    return fallback;
  }

  private static final class Handler implements InvocationHandler {
    private final JsonElement myJson;

    Handler(JsonElement json) { myJson = json; }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String name = method.getName();
      if (method.getDeclaringClass() == Object.class) {
        switch (name) {
          case "equals": return args[0] != null && myJson.equals(jsonOf(args[0]));
          case "hashCode": return myJson.hashCode();
          default: return myJson.toString();
        }
      }
      if (name.equals("getDeferredReader") && method.getParameterCount() == 0) return new JsonReaderEx(myJson.toString());
      if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
      JsonObject object = myJson.isJsonObject() ? myJson.getAsJsonObject() : new JsonObject();
      JsonElement value = object.get(fieldName(method, object));
      Class<?> type = method.getReturnType();
      if (value == null || value instanceof JsonNull) {
        if (type == int.class || type == long.class || type == double.class || type == float.class) return convert(new JsonPrimitive(-1), type);
        if (type == boolean.class) return false;
        return null;
      }
      return convert(value, method.getGenericReturnType());
    }

    private static String fieldName(Method method, JsonObject object) {
      JsonField field = method.getAnnotation(JsonField.class);
      if (field != null && !field.name().isEmpty()) return field.name();
      String name = method.getName();
      if (object.has(name)) return name;
      for (String prefix : new String[]{"get", "is"}) {
        if (name.length() > prefix.length() && name.startsWith(prefix) && Character.isUpperCase(name.charAt(prefix.length()))) {
          String rest = name.substring(prefix.length());
          String decapitalized = rest.length() > 1 && Character.isUpperCase(rest.charAt(1)) && rest.equals(rest.toUpperCase(java.util.Locale.ROOT))
                                 ? rest : Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
          if (object.has(decapitalized)) return decapitalized;
          if (object.has(rest)) return rest;
          return decapitalized;
        }
      }
      return name;
    }
  }
}
