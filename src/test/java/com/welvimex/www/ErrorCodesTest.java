/*
 * Tests check the error code a pay reports when a step fails: a product the store lacks, an
 * unreachable payment server, an HTTP error from the server, and the missed-order test mode. Each
 * test uses one Results and waits for the first verify callback.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.welvimex.www.googlepay.PaymentResult;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.WELVIMEXLogical;

import org.junit.Before;
import org.junit.Test;

import standin.PaymentServer;

public class ErrorCodesTest extends PaymentTestBase {

    private final Results results = new Results();

    @Before
    public void initSdk() {
        WELVIMEX.init(activity, "app1", "key1", "u1", false);
    }

    /**
     * Shows no purchase screen, so the verify callback has to arrive without one.
     */
    private PaymentResult pay(String sku) {
        WELVIMEX.getApi().pay(activity, sku, "pl", 100, "1", results);
        return results.awaitVerified();
    }

    private PaymentResult payThroughScreen() {
        WELVIMEX.getApi().pay(activity, "gem", "pl", 100, "1", results);
        showPurchaseScreen();
        return results.awaitVerified();
    }

    @Test
    public void productTheStoreLacks() {
        assertEquals("1006", pay("none").errorCode);
    }

    @Test
    public void serverUnreachable() throws Exception {
        // Starting and then stopping a server yields a URL that nothing listens on any more.
        PaymentServer gone = PaymentServer.start();
        gone.stop();
        FTPHttpAgency.setTmp_httpUrl(gone.url());
        assertEquals("2004", pay("gem").errorCode);
    }

    @Test
    public void serverAnswersHttpError() {
        // Points the SDK at a path under the running server, which the test expects to be answered
        // with an HTTP error.
        FTPHttpAgency.setTmp_httpUrl(server.url() + "/none");
        assertEquals("2003", pay("gem").errorCode);
    }

    @Test
    public void missedOrderTestModeFailsTheCheckAndKeepsTheRow() {
        // Even with a purchase signed by the right key, this flag makes the check fail with status
        // "3", and the row must stay.
        WELVIMEXLogical.setDebugMissOrder(true);
        buyNextWith(KEY.getPrivate(), "GPA.2");
        PaymentResult result = payThroughScreen();
        assertEquals("3", result.status);
        assertEquals("5004", result.errorCode);
        assertNotNull(row(result.id));
    }
}
