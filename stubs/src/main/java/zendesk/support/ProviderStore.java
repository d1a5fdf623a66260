// Stand-in for the Zendesk Support SDK: the providers of Support.
package zendesk.support;

public class ProviderStore {

    private final RequestProvider requestProvider;

    ProviderStore(Support support) {
        requestProvider = new RequestProvider(support);
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
