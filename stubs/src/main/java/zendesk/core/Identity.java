// Stand-in for the Zendesk SDK: the user identity handed to Zendesk.setIdentity.
package zendesk.core;

public interface Identity {
}
