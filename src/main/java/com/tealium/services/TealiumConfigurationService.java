/*
 * Holds the OSGi configuration for Tealium tagging and derives tag output from it. Activation and
 * each later configuration change store the Config object that every getter reads, so activate
 * must have run before any getter is called. getDynamicDataNames picks the data-name list for a
 * template path, and getUtagDataJS walks that list against caller-supplied values to emit a
 * JavaScript utag_data assignment.
 */
package com.tealium.services;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Modified;

@Component(service = TealiumConfigurationService.class)
public class TealiumConfigurationService
{
    @interface Config
    {
        boolean enabled();
        boolean enabledUtagSyncJs();
        boolean enabledCustomUDO();
        String account();
        String profile();
        String environment();
        /**
         * Each entry reads templatePath=name1,name2, and the empty default gives no template any
         * data names.
         */
        String[] dynamicDataNames() default {};
    }

    private Config config;

    @Activate
    @Modified
    protected void activate(Config config) {
        this.config = config;
    }

    public boolean isEnabled() { return config.enabled(); }

    public boolean isEnabledUtagSyncJs() { return config.enabledUtagSyncJs(); }

    public boolean isEnabledCustomUDO() { return config.enabledCustomUDO(); }

    public String getLinkToUtagJs() {
        // This is a protocol-relative URL: account acme, profile main and environment dev give
        // //tags.tiqcdn.com/utag/acme/main/dev/utag.js.
        return "//tags.tiqcdn.com/utag/" + getTealiumAccountInformation() + "/utag.js";
    }

    public String getTealiumAccountInformation() {
        return config.account() + "/" + config.profile() + "/" + config.environment();
    }

    public List<String> getDynamicDataNames(String templatePath)
    {
        // The first entry whose prefix is the path plus = wins, so site/page does not match
        // site/pages=..., and site/page=page_name,tags yields [page_name, tags].
        for (String entry : config.dynamicDataNames())
            if (entry.startsWith(templatePath + "="))
                return Arrays.asList(entry.substring(templatePath.length() + 1).split(","));
        return Arrays.asList();
    }

    public String getUtagDataJS(String templatePath, Map<String, List<String>> dynamicDataValues, boolean includeEmptyElement)
    {
        JsonObjectBuilder udo = Json.createObjectBuilder();
        for (String name : getDynamicDataNames(templatePath)) {
            // A name with no value becomes one empty string when includeEmptyElement is set;
            // otherwise it is left out.
            List<String> values = dynamicDataValues.getOrDefault(name, includeEmptyElement ? Arrays.asList("") : null);
            // One value becomes a JSON string, and any other count becomes a JSON array.
            if (values != null)
                udo.add(name, values.size() == 1 ? Json.createValue(values.get(0)) : Json.createArrayBuilder(values).build());
        }
        return "var utag_data = " + udo.build() + ";";
    }
}
