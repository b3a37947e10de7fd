/*
 * Checks that UrlBuilder puts its path on AppConfig.baseUrl and form-encodes each query pair in
 * the order it was added.
 */
package com.branetix.extramessage.bili.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branetix.extramessage.bili.define.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlBuilderTest {
    @Test
    public void buildsOnTheConfiguredServerWithEncodedQueryPairs() {
        String before = AppConfig.baseUrl;
        AppConfig.baseUrl = "http://host:1";
        // The finally block restores the shared base URL so that later tests still see the
        // configured server.
        try {
            assertEquals("http://host:1/x", new UrlBuilder().setPath("/x").build());
            // A space becomes +, reserved characters and the UTF-8 bytes of 天 are percent-encoded,
            // null gives an empty value and 3 gives its decimal text.
            assertEquals("http://host:1/x?t=a+b%2F%2B%3D%26%E5%A4%A9&token=&n=3",
                    new UrlBuilder().setPath("/x").addParam("t", "a b/+=&天").addParam("token", null).addParam("n", 3).build());
        } finally {
            AppConfig.baseUrl = before;
        }
    }
}
