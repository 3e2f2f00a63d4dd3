/*
 * Converts between Java objects and JSON with Jackson, creating a fresh ObjectMapper on each call
 * with indented output switched on. The parse overloads cover a plain class, a class with one type
 * parameter and a TypeReference for nested generics, and parseList handles a List of a given
 * element type. Each method prints the stack trace of any IOException and returns null, so a null
 * result can mean either bad input or a JSON literal null.
 */
package net.torlevo.tech.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.List;

public class JsonUtils {

    /**
     * 将java对象转换成json字符串。
     *
     * @param object JAVA对象，可以是对象，可以是List，可以是Map ...
     */
    public static String toJson(Object object) {
        ObjectMapper mapper = new ObjectMapper();
        // Indentation spreads the output over several lines with nested indentation.
        mapper.configure(SerializationFeature.INDENT_OUTPUT, Boolean.TRUE);

        String json = null;
        try {
            json = mapper.writeValueAsString(object);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 将json字符串转换成java对象。
     *
     * @param json JSON字符串
     * @param clazz 对象-Class
     * @return 对象
     */
    public static <T> T parse(String json, Class<T> clazz) {

        ObjectMapper mapper = new ObjectMapper();
        // INDENT_OUTPUT is a serialization feature, so it has no effect on readValue here or in
        // the other parse methods.
        mapper.configure(SerializationFeature.INDENT_OUTPUT, Boolean.TRUE);
        T t = null;
        try {
            t = mapper.readValue(json, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 解析带泛型的json，调用如下：
     * SetContainer<String> setContainer = JsonUtils.parse(json, SetContainer.class, String.class);
     */
    public static <T,K> T parse(String json, Class<T> clazz, Class<K> subClass) {

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.INDENT_OUTPUT, Boolean.TRUE);

        T t = null;
        try {

            // Builds a type such as SetContainer<String> from the raw class and one argument
            // class, so Jackson fills the generic part with String values instead of maps; only
            // one type argument is supported.
            JavaType javaType = mapper.getTypeFactory()
                    .constructParametricType(clazz, subClass);

            t = mapper.readValue(json, javaType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * The TypeReference form covers types with several or nested arguments, such as new
     * TypeReference<Map<String, List<Long>>>() {}.
     */
    public static <T> T parse(String json, TypeReference<T> type) {

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.INDENT_OUTPUT, Boolean.TRUE);

        T t = null;
        try {
            t = mapper.readValue(json, type);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 将json字符串转换成java对象列表。
     *
     * @param json JSON字符串
     * @param clazz 对象-Class
     * @return List列表
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {

        ObjectMapper mapper = new ObjectMapper();
        // The parametric type makes Jackson build each element as a clazz instance; with a raw
        // List, JSON objects would come back as LinkedHashMap entries.
        JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, clazz);
        mapper.configure(SerializationFeature.INDENT_OUTPUT, Boolean.TRUE);
        List<T> l = null;
        try {
            l = mapper.readValue(json, javaType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return l;
    }
}
