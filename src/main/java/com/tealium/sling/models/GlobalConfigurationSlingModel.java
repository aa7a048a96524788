/*
 * Sling model, adapted from a request, that exposes Tealium settings by passing each call to the
 * injected configuration service and builds the UDO script for the current page. The constructor
 * keeps the request and, when present, a page-property map taken from the "tealiumPageProperties"
 * request attribute. Both UDO getters share one private builder. It reads the page's resource
 * type, asks the service for that template's dynamic data names, resolves each name from the
 * request and page properties, and has the service render the result.
 */
package com.tealium.sling.models;

import com.tealium.services.TealiumConfiguration;
import com.tealium.services.TealiumConfigurationService;
import com.tealium.utils.CustomUDOUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.models.annotations.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model(adaptables = SlingHttpServletRequest.class)
public class GlobalConfigurationSlingModel implements TealiumConfiguration
{
    private static final Logger LOG = LoggerFactory.getLogger(GlobalConfigurationSlingModel.class);

    /**
     * Filled by injection after the constructor runs, so every delegating method depends on it
     * being set.
     */
    @Inject
    private TealiumConfigurationService configurationService;

    private SlingHttpServletRequest request;
    /**
     * Starts as an empty map so that, when the request attribute is absent, the resource-type
     * lookup finds nothing and the UDO getters return "" instead of failing.
     */
    private Map<String, ?> pageProperties = new HashMap<String, Object>();

    @Override
    public boolean isEnabled() {
        return configurationService.isEnabled();
    }

    @Override
    public boolean isEnabledUtagSyncJs() {
        return configurationService.isEnabledUtagSyncJs();
    }

    @Override
    public boolean isEnabledCustomUDO() {
        return configurationService.isEnabledCustomUDO();
    }

    @Override
    public String getLinkToUtagJs() {
        return configurationService.getLinkToUtagJs();
    }

    @Override
    public String getTealiumAccountInformation() {
        return configurationService.getTealiumAccountInformation();
    }

    /**
     * @return UDO information which includes all Dynamic Data Names which have no data in request or page properties
     */
    @Override
    public String getUtagData()
    {
        boolean includeEmptyElement = true;
        return getUtagData(includeEmptyElement);
    }

    /**
     * @return UDO information which is filled with available Dynamic Data only
     */
    @Override
    public String getFilledUtagData()
    {
        boolean includeEmptyElement = false;
        return getUtagData(includeEmptyElement);
    }

    private String getUtagData(boolean includeEmptyElement)
    {
        // Either switch being off yields an empty string before any template or value lookup is
        // done.
        if (!isEnabled() || !isEnabledCustomUDO())
            return "";

        // no page properties (or no resource type) means there is no template to process
        Object resourceType = pageProperties.get("sling:resourceType");
        if (resourceType == null)
            return "";

        // The resource type string is used as the template key for both the name lookup and the
        // rendering call.
        String templatePath = resourceType.toString();

        //1. get Dynamic Data Names from configuration
        Collection<String> dynamicDataNames = configurationService.getDynamicDataNames(templatePath);
        LOG.trace("Processing page template: {}. Dynamic names which will be parsed from request and page properties: {}", templatePath, dynamicDataNames);

        //2. find values of Dynamic Data Names in request and page properties
        Map<String, List<String>> dynamicDataValues = new HashMap<String, List<String>>();
        for (String dynamicDataName : dynamicDataNames) {

            List<String> dynamicDataValue = CustomUDOUtils.getDynamicDataValue(request, pageProperties, dynamicDataName);

            // A name whose lookup returns null is left out of the map, so the service sees it as
            // absent and includeEmptyElement decides whether it still appears.
            if (dynamicDataValue != null)
                dynamicDataValues.put(dynamicDataName, dynamicDataValue);
        }

        //3. return UDO information
        return configurationService.getUtagDataJS(templatePath, dynamicDataValues, includeEmptyElement);
    }

    public GlobalConfigurationSlingModel(SlingHttpServletRequest request)
    {
        this.request = request;

        // A non-null attribute is cast to Map without a check, so a value of any other type throws
        // ClassCastException here.
        Object pageProperties = request.getAttribute("tealiumPageProperties");
        if (pageProperties != null)
            this.pageProperties = (Map) pageProperties;
    }
}
