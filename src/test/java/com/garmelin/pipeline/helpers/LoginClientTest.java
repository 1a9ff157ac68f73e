/*
 * Tests how LoginClient parses login replies into a session and how onResponse routes replies to
 * onSuccess or onError. The client is built with a null argument and its two callbacks are
 * overridden to record each outcome as text, in order.
 */
package com.garmelin.pipeline.helpers;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.models.UserSession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginClientTest extends AppTestSupport {

    private final List<String> outcomes = new ArrayList<>();

    /**
     * Records "success:" or "error:" plus the argument, so a test can compare outcomes as strings.
     */
    private final LoginClient client = new LoginClient(null) {
        @Override
        public void onSuccess(String message) {
            outcomes.add("success:" + message);
        }

        @Override
        public void onError(VolleyError error) {
            outcomes.add("error:" + error);
        }
    };

    @Test
    public void parseCreatesASessionOnlyFromASuccessWithAUser() {
        // Four replies that must not create a session: the error flag set, a user that is a string
        // and not an object, no user, and no error field.
        client.parse("{\"error\":1,\"message\":\"no\",\"token\":\"t\",\"user\":{\"uid\":\"1\"}}");
        client.parse("{\"error\":0,\"token\":\"t\",\"user\":\"demo\"}");
        client.parse("{\"error\":0,\"token\":\"t\"}");
        client.parse("{\"token\":\"t\",\"user\":{\"uid\":\"1\"}}");
        // After all four there is no session and the profile uid is still null.
        assertFalse(UserSession.get().hasSession());
        assertNull(UserSession.get().getProfileWrapper().getProfile().uid);

        client.parse("{\"error\":0,\"token\":\"tok\",\"user\":{\"uid\":\"7\",\"name\":\"ann\",\"mail\":\"a@b.example\"}}");
        assertTrue(UserSession.get().hasSession());
        assertEquals("7", UserSession.get().getProfileWrapper().getProfile().uid);
        assertEquals("tok", UserSession.get().getProfile().token);
    }

    @Test
    public void aUserWithoutATopLevelTokenIsNoSession() {
        // The token sits only inside the user object: the stored token ends empty and no session
        // results.
        client.parse("{\"error\":0,\"user\":{\"uid\":\"7\",\"name\":\"ann\",\"mail\":\"a@b.example\",\"token\":\"inner\"}}");

        assertEquals("", UserSession.get().getProfile().token);
        assertFalse(UserSession.get().hasSession());
    }

    @Test
    public void onResponseDropsTheMessageOfASuccessOnly() {
        // A success reply's message reaches onSuccess as null, an error reply's message is passed
        // through to onSuccess, and non-JSON lands in onError with a null error.
        client.onResponse("{\"error\":0,\"message\":\"Logged in.\"}");
        client.onResponse("{\"error\":1,\"message\":\"Sorry, invalid auth token\"}");
        client.onResponse("not json");

        assertEquals("success:null", outcomes.get(0));
        assertEquals("success:Sorry, invalid auth token", outcomes.get(1));
        assertEquals("error:null", outcomes.get(2));
    }
}
