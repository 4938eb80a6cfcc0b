package app.plugins.photoshop.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Photoshop's remote-connection protocol. A message is its length (4 bytes, counting what
 * follows), a status (4 bytes, 0 = no error) and a block encrypted with Triple DES (CBC, PKCS#5
 * padding) under a key derived from the password (PBKDF2 with HMAC-SHA1, salt "Adobe Photoshop",
 * 1000 rounds, 24 bytes). The clear block is the protocol version (1), a transaction id and a
 * content type (2 = JavaScript), then the script or its result as UTF-8 text. Replies and events
 * come back the same way; a message with a non-zero status carries a clear error text instead.
 */
public final class PhotoshopProtocol {

    private static final int VERSION = 1;

    private static final int JAVASCRIPT = 2;

    private static final IvParameterSpec IV = new IvParameterSpec(
            new byte[] { 0, 0, 0, 0, 0x5d, 0x26, 0, 0 });

    private final SecretKey key;

    private int transaction;

    /** Derives the key from the password. */
    public PhotoshopProtocol(String password) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                "Adobe Photoshop".getBytes(StandardCharsets.US_ASCII), 1000, 24 * 8);
        byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        key = new SecretKeySpec(derived, "DESede");
    }

    /** One message sent by Photoshop on its own (an event), carriage returns read as spaces. */
    public final String readMessage(DataInputStream in) throws IOException, GeneralSecurityException {
        return new String(read(in), StandardCharsets.UTF_8).replace('\r', ' ');
    }

    /**
     * Sends the script and waits for the next message: its result, or Photoshop's error text (for
     * a wrong password it tells that it is disconnecting). Null when the link is lost.
     */
    public final byte[] sendScript(String script, DataOutputStream out, DataInputStream in) {
        try {
            byte[] text = script.getBytes(StandardCharsets.UTF_8);
            ByteBuffer clear = ByteBuffer.allocate(12 + text.length)
                    .putInt(VERSION).putInt(++transaction).putInt(JAVASCRIPT).put(text);
            byte[] block = cipher(Cipher.ENCRYPT_MODE).doFinal(clear.array());
            out.writeInt(4 + block.length);
            out.writeInt(0);
            out.write(block);
            out.flush();
            return read(in);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] read(DataInputStream in) throws IOException, GeneralSecurityException {
        int length = in.readInt();
        int status = in.readInt();
        byte[] block = new byte[length - 4];
        in.readFully(block);
        if (status != 0) {
            return block;
        }
        byte[] clear = cipher(Cipher.DECRYPT_MODE).doFinal(block);
        return Arrays.copyOfRange(clear, 12, clear.length);
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, key, IV);
        return cipher;
    }
}
