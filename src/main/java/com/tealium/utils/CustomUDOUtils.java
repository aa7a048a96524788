/*
 * Resolves one named data value as a list of strings, preferring request parameters over page
 * properties, or returns null when neither source has the name.
 */
package com.tealium.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.sling.api.SlingHttpServletRequest;

public class CustomUDOUtils
{
    public static List<String> getDynamicDataValue(SlingHttpServletRequest request, Map<String, ?> pageProperties, String name)
    {
        Object value = request.getParameterValues(name);
        if (value == null)
            value = pageProperties.get(name);
        // Arrays, such as String[] property values or repeated parameters, give one string per
        // element.
        if (value instanceof Object[])
            return Arrays.stream((Object[]) value).map(String::valueOf).collect(Collectors.toList());
        return value == null ? null : Arrays.asList(value.toString());
    }
}
