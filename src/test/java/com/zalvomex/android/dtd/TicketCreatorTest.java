/*
 * Robolectric test of TicketCreator posting a TicketRequest through Connector, first to
 * StandInServer's merchant path. Its 402 answer is kept with an empty token and URL and the error
 * message in the body. The request then goes to an address with no server, where the connector's
 * own error JSON yields code -3 and timestamp "0".
 */
package com.zalvomex.android.dtd;

import static org.junit.Assert.*;

import com.sellara.stub.StandInServer;
import com.zalvomex.android.dtd.ticket.TicketCreator;
import com.zalvomex.android.dtd.ticket.TicketRequest;
import com.zalvomex.android.dtd.ticket.TicketResponse;
import com.zalvomex.android.dtd.util.dvs.Connector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A ticket is asked of the merchant server, which refuses it as unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TicketCreatorTest {

	@Test
	public void merchantRefusesAnUnpaidTicketAndItsMessageIsKept() throws Exception {
		// StandInServer.port() is read before start(), so the port is fixed before the server
		// runs.
		String url = "http://127.0.0.1:" + StandInServer.port() + "/merchant";
		TicketRequest request = new TicketRequest();
		request.setMerchantTitleId("title-9");
		request.setMerchantTransactionId("tx-1");
		request.setPrice("4.99");
		StandInServer server = StandInServer.start();
		TicketResponse response;
		try {
			response = new TicketCreator(new Connector(url)).createTicket(request);
		} finally {
			// Stopped in finally, so a failing request still frees the port.
			server.stop();
		}
		assertEquals(402, response.getResponseCode());
		assertEquals("", response.getTicketToken());
		assertEquals("", response.getDownloadUrl());
		assertNotEquals("", response.getTimeStamp());
		// The body's errorResponse.message names the transaction and the price in USD.
		String message = new JSONObject(response.getResponseBody()).getJSONObject("errorResponse").getString("message");
		assertTrue(message, message.contains("tx-1") && message.contains("4.99 USD"));

		// no server at all (nothing listens on port 1): the connector's own error JSON
		response = new TicketCreator(new Connector("http://127.0.0.1:1/merchant")).createTicket(request);
		assertEquals(-3, response.getResponseCode());
		assertEquals("0", response.getTimeStamp());
	}
}
