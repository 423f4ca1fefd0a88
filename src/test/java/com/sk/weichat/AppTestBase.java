package com.sk.weichat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sk.weichat.bean.User;
import com.sk.weichat.stub.StubServer;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Each test gets the server stand-in on a free port of this machine, with the app's server
 * address setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start(0, new File("stubs/server-data.json"));
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, AppConfig.SERVER_ADDRESS_KEY, server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs what is posted to the main thread until the condition holds (server answers arrive
     * from OkHttp's threads).
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /**
     * Logs a user of the data file in directly, for the screens behind the login.
     */
    protected User loginAs(String userId, String nickName) {
        User user = new User();
        user.setUserId(userId);
        user.setNickName(nickName);
        CoreManager.getInstance(app).setSelf(user);
        return user;
    }
}
