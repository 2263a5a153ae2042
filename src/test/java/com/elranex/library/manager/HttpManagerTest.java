package com.elranex.library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.util.PreferencesUtil;

import org.junit.Test;

import java.util.HashMap;

public class HttpManagerTest extends AppTestCase {

    @Test
    public void aRefusedReplyReachesTheListenerAsAResponseExceptionWithItsStatus() throws Exception {
        final Object[] reply = new Object[2];
        HttpManager.getInstance().get("not-a-token", new HashMap<String, Object>(), baseUrl() + "/profiles", 7,
                (requestCode, resultJson, e) -> {
                    reply[0] = resultJson;
                    reply[1] = e;
                });
        waitFor(() -> reply[1] != null);
        assertNull(reply[0]);
        assertEquals(401, ((ResponseException) reply[1]).getCode());
    }

    @Test
    public void aStoredSessionTheServerRefusesIsCleared() throws Exception {
        WenoteApplication app = WenoteApplication.getInstance();
        PreferencesUtil.put(app, WenoteApplication.KEY_AUTHENTICATION, "expired-token");
        PreferencesUtil.put(app, WenoteApplication.KEY_USER_ID, 1L);

        app.loadUserAccount();
        waitFor(() -> !app.isLoggedIn());

        assertEquals("", PreferencesUtil.get(app, WenoteApplication.KEY_AUTHENTICATION, ""));
        assertEquals(0L, PreferencesUtil.get(app, WenoteApplication.KEY_USER_ID, 0L));
    }
}
