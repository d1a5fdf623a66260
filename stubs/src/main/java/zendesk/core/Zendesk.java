// Stand-in for the Zendesk core SDK: no Zendesk server is reached. It keeps the settings given at
// init and the identity.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private Context context;
    private String zendeskUrl;
    private String appId;
    private String clientId;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String appId, String clientId) {
        this.context = context.getApplicationContext();
        this.zendeskUrl = zendeskUrl;
        this.appId = appId;
        this.clientId = clientId;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
