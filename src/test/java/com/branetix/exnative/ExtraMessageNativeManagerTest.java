package com.branetix.exnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtraMessageNativeManagerTest {

    @BeforeClass
    public static void loadLibrary() {
        System.loadLibrary("EXUtil");
    }

    @Test
    public void nullOrEmptyInputGivesNullAndTheStandInRefusesTheCheck() {
        ExtraMessageNativeManager manager = ExtraMessageNativeManager.INSTANCE;
        assertNull(manager.decryptOREncry(null));
        assertNull(manager.decryptOREncry(new byte[0]));
        assertNull(manager.decryptImage(new byte[0]));
        byte[] plain = "{\"storyid\":\"1\"}".getBytes();
        assertArrayEquals(plain, manager.decryptOREncry(plain));
        assertFalse(manager.init(RuntimeEnvironment.getApplication()));
    }
}
