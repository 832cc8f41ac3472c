package com.jalvedex;

import static org.junit.Assert.assertEquals;

import com.jalvedex.service.NotifyingService;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.util;

import org.junit.Test;

import portal.PortalServer;

/**
 * The session that the server gives, and sends while the server is down and back.
 */
public class ServerTest extends PortalTest {
    @Test
    public void sessionIsStoredAndASendConnectsAgainAfterTheServerWasDown() throws Exception {
        // The user id is only stored once the server has given a session.
        await(() -> util.exist(NotifyingService.RMS_USERID));
        int uid = LangUtils.intValue(util.loads(util.read(NotifyingService.RMS_USERID)));
        assertEquals("guest" + uid, Papaya.getSession().getDispname());

        server.stop();
        // Sends again on every poll until a failure is logged, since the send need not fail at
        // once.
        await(() -> {
            Papaya.send(84, 77);
            return logged("failed to send [84,77]");
        });
        // Stored in the shared field so later tests talk to the live server.
        server = new PortalServer().start();
        Papaya.send(84, 78);
        await(() -> server.log.stream().anyMatch(line -> line.endsWith(": [84,78]")));
    }
}
