// Stand-in for the Zendesk SDK: an identity given by a JWT.
package zendesk.core;

public class JwtIdentity implements Identity {

    private final String jwt;

    public JwtIdentity(String jwt) {
        this.jwt = jwt;
    }

    public String getJwt() {
        return jwt;
    }
}
