// Stand-in for the Zendesk Support SDK's request provider: no Zendesk server is reached. It holds the
// device's requests with their unread update counts and answers from them.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestProvider {

    private final Support support;
    private final Map<String, Integer> updates = new LinkedHashMap<>();

    RequestProvider(Support support) {
        this.support = support;
    }

    /** Records that a request of this device has unread updates (an agent's replies). */
    public void putRequestUpdates(String requestId, int count) {
        // The Zendesk SDK has no such setter; its counts come from its server.
        updates.put(requestId, count);
    }

    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        if (!support.isInitialized()) {
            callback.onError(new ErrorResponse("Support is not initialized"));
            return;
        }
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : updates.entrySet()) {
            if (entry.getValue() > 0) {
                unread.put(entry.getKey(), entry.getValue());
            }
        }
        callback.onSuccess(new RequestUpdates(unread));
    }
}
