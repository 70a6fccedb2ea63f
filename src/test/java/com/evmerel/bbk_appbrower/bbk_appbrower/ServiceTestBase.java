package com.evmerel.bbk_appbrower.bbk_appbrower;

import crmservice.CrmService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each test runs with a fresh CRM service stand-in, and the app's AsyncTasks run where they are started. */
public abstract class ServiceTestBase {
    protected CrmService service;

    @Before
    public void startService() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = CrmService.start();
    }

    @After
    public void stopService() throws Exception {
        service.stop();
    }
}
