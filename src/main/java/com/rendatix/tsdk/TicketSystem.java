package com.rendatix.tsdk;

import android.util.Log;

import com.rendatix.tsdk.ticket.Type;

import org.json.JSONObject;

/**
 * Files tickets (bug reports and the like) with the tsdk service for the current user.
 */
public class TicketSystem {
    TicketSystem() {
    }

    /** Posts the ticket in the background; the outcome is only logged. */
    public void createTicket(Type type, String title, String content) {
        Platform platform = Platform.getInstance();
        JSONObject body = platform.newBody(true);
        Platform.put(body, "type", type.name());
        Platform.put(body, "title", title);
        Platform.put(body, "content", content);
        platform.request(Platform.getServicePath("tsdk", "ticket"), body, new Platform.Answer() {
            @Override
            public void onOk(JSONObject response) {
                Platform.debug("ticket " + response.optLong("ticketId") + " filed");
            }

            @Override
            public void onFail(int code, String message) {
                Log.w("TSDK", "ticket not filed: " + code + " " + message);
            }
        });
    }
}
