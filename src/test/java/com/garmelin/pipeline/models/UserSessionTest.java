/*
 * Checks that UserSession counts only a non-blank token as a session, and that a created session
 * is stored so a fresh UserSession built on the application sees the latest one.
 */
package com.garmelin.pipeline.models;

import com.garmelin.pipeline.AppTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserSessionTest extends AppTestSupport {

    @Test
    public void onlyANonBlankTokenIsASession() {
        UserSession session = UserSession.get();
        assertFalse(session.hasSession());
        // Tokens that are only whitespace or empty both leave hasSession false.
        session.createSession(new User("1", "demo", "d@x.example", "   "));
        assertFalse(session.hasSession());
        session.createSession(new User("1", "demo", "d@x.example", ""));
        assertFalse(session.hasSession());
        session.createSession(new User("1", "demo", "d@x.example", "t"));
        assertTrue(session.hasSession());
    }

    @Test
    public void aStoredSessionOutlivesTheProcessUntilRemoved() {
        UserSession.get().createSession(new User("1", "demo", "d@x.example", "old"));
        // The second createSession replaces the first, so the restarted instance sees uid 2.
        UserSession.get().createSession(new User("2", "ann", "a@x.example", "new"));

        UserSession restarted = new UserSession(RuntimeEnvironment.getApplication());
        assertTrue(restarted.hasSession());
        assertEquals("2", restarted.getProfile().uid);

        restarted.removeSession();
        assertFalse(restarted.hasSession());
        // A new instance made after removal reports uid 1, the first user created, not the removed
        // one.
        assertEquals("1", new UserSession(RuntimeEnvironment.getApplication()).getProfile().uid);
    }
}
