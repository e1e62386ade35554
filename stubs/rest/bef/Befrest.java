// Stand-in for the Befrest push SDK (rest.bef): connects nowhere, only records the subscription it is given.
package rest.bef;

public class Befrest {

    private String auth;
    private String chId;
    private long uId;

    Befrest() {
    }

    public Befrest setAuth(String auth) {
        this.auth = auth;
        return this;
    }

    public Befrest setChId(String chId) {
        this.chId = chId;
        return this;
    }

    public Befrest setUId(long uId) {
        this.uId = uId;
        return this;
    }
}
