package com.green.mobile.mobileshopapp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a fresh process would, with the API stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startApi() throws Exception {
        TestSupport.startApi();
    }

    @Before
    public void freshProcess() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void restartApi() throws Exception {
        TestSupport.startApi();
    }
}
