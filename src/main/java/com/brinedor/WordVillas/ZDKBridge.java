/*
 * Wraps the Zendesk support SDK in a lazily created singleton that keeps the Activity it works
 * against. setMainActivity must run before initialize and openSupport, since both hand the stored
 * Activity to the SDK. initialize sets up the core instance and then Support on top of it. The
 * identity setters give the SDK either an anonymous or a JWT identity. checkNewMessage runs an
 * asynchronous update query and only logs the outcome; nothing is returned to the caller.
 */
package com.brinedor.WordVillas;

import android.app.Activity;
import android.util.Log;

import com.zendesk.logger.Logger;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

public class ZDKBridge {
    Activity mainActivity = null;

    static ZDKBridge mInstance;


    public static ZDKBridge getInstance() {
        if (mInstance == null) {
            mInstance = new ZDKBridge();
        }

        return mInstance;
    }

    public void setMainActivity(Activity inAct)
    {
        this.mainActivity = inAct;
    }

    public void setLogLevel(int level)
    {
    }

    public void setDebug(Boolean debug)
    {
        Logger.setLoggable(debug);
    }

    public void initialize(String appId,String clientId,String zendeskUrl)
    {

        // The SDK takes the URL first and then the app and client ids, which is a different order
        // from this method's parameters.
        Zendesk.INSTANCE.init(this.mainActivity, zendeskUrl, appId, clientId);
        // Support is initialised from the core Zendesk instance, so it must come after the line
        // above.
        Support.INSTANCE.init(Zendesk.INSTANCE);
    }

    public void setIdentity(String userName,String userEmail)
    {
        // Builds an anonymous identity that carries only the name and email given here.
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(userName)
                .withEmailIdentifier(userEmail)
                .build();

        Zendesk.INSTANCE.setIdentity(identity);

    }

    public void setIdentityJWT(String jwt)
    {
        // The token string is passed on unchanged.
        JwtIdentity identity = new JwtIdentity(jwt);
        Zendesk.INSTANCE.setIdentity(identity);


    }


    public void openSupport()
    {
        Log.d("Zendesk","zendesk open support!!!");
        HelpCenterActivity.builder().show(mainActivity);
    }

    public void checkNewMessage()
    {
        // The callback runs later, when the query completes; this method returns at once.
        Support.INSTANCE.provider().requestProvider().getUpdatesForDevice(
                new ZendeskCallback<RequestUpdates>() {
                    @Override
                    public void onSuccess(RequestUpdates requestUpdates) {
                        // The response will be a RequestUpdates object
                        boolean hasUpdates = requestUpdates.hasUpdatedRequests();

                        Log.d("Zendesk",String.format("Request new Message %s", hasUpdates ? "YES" : "NO"));
                        if (hasUpdates) {
                            // The updates map goes from request id to its count of new updates.
                            // Each entry is logged with %d for that count.
                            for (String requestId : requestUpdates.getRequestUpdates().keySet()) {
                                Log.d("Zendesk",String.format("Request %s has %d updates",
                                                 requestId,
                                                 requestUpdates.getRequestUpdates().get(requestId)));
                            }
                        }
                    }
                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // There was a problem on fetching the latest interactions
                        Log.e("Zendesk", "Request new Message failed: " + errorResponse.getReason());
                    }
                });
    }

}
