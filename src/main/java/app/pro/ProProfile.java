package app.pro;

/**
 * What the Pro dialog tells the user: the feature's message.
 */
public class ProProfile {

    public String message = "";
}
