// Stand-in for the Zendesk Support SDK: built on the Zendesk core stand-in, with its providers.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;
    private final ProviderStore providerStore = new ProviderStore(this);

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }

    public boolean isInitialized() {
        return zendesk != null && zendesk.isInitialized();
    }

    public ProviderStore provider() {
        return providerStore;
    }
}
