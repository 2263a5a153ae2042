package com.elranex.library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavivex.wenote.AppTestCase;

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
}
