/*
 * Tests GlobalConfigurationSlingModel against a real TealiumConfigurationService configured
 * through mock OSGi. The page's properties are put on the request as tealiumPageProperties. The
 * test checks the model's link, utag data and filled utag data, including a query-parameter
 * override and the disabled and unmatched-path cases.
 */
package com.tealium.sling.models;

import static org.junit.Assert.assertEquals;

import com.tealium.services.TealiumConfigurationService;

import org.apache.sling.testing.mock.osgi.MockOsgi;
import org.apache.sling.testing.mock.sling.junit.SlingContext;
import org.junit.Rule;
import org.junit.Test;

public class GlobalConfigurationSlingModelTest
{
    @Rule
    public final SlingContext context = new SlingContext();

    private GlobalConfigurationSlingModel model(boolean enabled, String dynamicDataNames)
    {
        // This reconfigures the already registered service, so the test must register it before
        // calling this helper.
        MockOsgi.modified(context.getService(TealiumConfigurationService.class), context.bundleContext(),
                "enabled", enabled, "enabledCustomUDO", true, "account", "acme", "profile", "main", "environment", "dev",
                "dynamicDataNames", dynamicDataNames);
        return context.request().adaptTo(GlobalConfigurationSlingModel.class);
    }

    @Test
    public void printsSettingsAndUtagData()
    {
        context.registerInjectActivateService(new TealiumConfigurationService());
        context.request().setAttribute("tealiumPageProperties", context.create().resource("/page",
                "sling:resourceType", "site/page", "page_name", "Home", "tags", new String[] { "news", "sport" }).getValueMap());
        GlobalConfigurationSlingModel model = model(true, "site/page=page_name,tags,section");
        assertEquals("//tags.tiqcdn.com/utag/acme/main/dev/utag.js", model.getLinkToUtagJs());
        String udo = "var utag_data = {\"page_name\":\"Home\",\"tags\":[\"news\",\"sport\"]";
        // getUtagData keeps the missing section name as an empty string, while getFilledUtagData
        // drops it.
        assertEquals(udo + ",\"section\":\"\"};", model.getUtagData());
        assertEquals(udo + "};", model.getFilledUtagData());

        // A page_name query parameter overrides the page property, and its quote and backslash are
        // expected to be JSON-escaped.
        context.request().setQueryString("page_name=%22Query%5C");
        assertEquals("var utag_data = {\"page_name\":\"\\\"Query\\\\\",\"tags\":[\"news\",\"sport\"]};", model.getFilledUtagData());

        assertEquals("", model(false, "site/page=page_name").getUtagData());
        // Only entries keyed by the page's resource type site/page apply, so site/other leaves the
        // object empty.
        assertEquals("var utag_data = {};", model(true, "site/other=page_name").getUtagData());
    }
}
