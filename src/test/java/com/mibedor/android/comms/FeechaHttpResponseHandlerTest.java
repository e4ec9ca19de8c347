/*
 * Checks that a connection refused by the server reaches the callback's onFailure with the
 * BAD_CONNECTION status code. The request goes through BaseServiceInitiator.get wrapped in a
 * FeechaHttpResponseHandler.
 */
package com.mibedor.android.comms;

import com.mibedor.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The server calls' failures as their callbacks get them. */
@RunWith(RobolectricTestRunner.class)
public class FeechaHttpResponseHandlerTest {

    @Test
    public void aRefusedConnectionIsReportedAsABadConnection() throws Exception {
        // Port 0 asks for a free port. Closing the socket straight away leaves nothing listening
        // there, so the later connect is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        // A one-element array lets the anonymous callback record the code it receives.
        final int[] failure = new int[1];
        BaseServiceInitiator initiator = new BaseServiceInitiator(true, null) {
        };
        // Zero retries and a zero timeout mean the first refusal goes straight to onFailure. The
        // assertion reads failure[0] as soon as get returns.
        initiator.client.setMaxRetriesAndTimeout(0, 0);
        initiator.get(Host.app(), "http://127.0.0.1:" + port + "/", null, new FeechaHttpResponseHandler(new HttpSimpleCallbackHandler() {
            @Override
            public void onSuccess(Envelope envelope, Map<String, String> handlerContext) {
            }

            @Override
            public void onFailure(int statusCode, String responseBody, Map<String, String> handlerContext, Throwable error) {
                failure[0] = statusCode;
            }
        }));
        assertEquals(StatusCode.BAD_CONNECTION.httpStatusCode, failure[0]);
    }
}
