package app.plugins.photoshop.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Photoshop's remote-connection protocol.
 */
public final class PhotoshopProtocol {

    private final String password;

    public PhotoshopProtocol(String password) throws Exception {
        this.password = password;
    }

    public final String readMessage(DataInputStream in) throws IOException {
        return null;
    }

    public final byte[] sendScript(String script, DataOutputStream out, DataInputStream in) {
        return null;
    }
}
