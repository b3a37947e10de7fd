/*
 * Sorts six splash sizes for a 320x480 dp mdpi screen and pins the resulting order.
 */
package com.branetix.extramessage.bili.util;

import static org.junit.Assert.assertEquals;

import com.branetix.extramessage.bili.model.SplashImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void splashImagesSortByClosestScreenShapeThenClosestWidth() {
        List<SplashImage> images = new ArrayList<>();
        int[][] sizes = {{1536, 2048}, {750, 1334}, {640, 960}, {1242, 2208}, {640, 1136}, {320, 480}};
        for (int[] s : sizes) images.add(new SplashImage(s[0], s[1], 0));
        List<String> order = new ArrayList<>();
        for (SplashImage i : ToolUtil.sortImageByScreen(images)) order.add(i.getImageWidth() + "x" + i.getImageHeight());
        // Against the screen's 0.667 ratio, 320x480 and 640x960 match exactly and the nearer width
        // leads. 1536x2048 (0.75) comes next, then 640x1136, 1242x2208 and 750x1334 at about
        // 0.563, 0.5625 and 0.562.
        assertEquals(Arrays.asList("320x480", "640x960", "1536x2048", "640x1136", "1242x2208", "750x1334"), order);
    }
}
