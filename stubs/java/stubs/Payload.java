// Stand-in for the game's server (a game's server is not rebuilt here): builds a reply payload.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** A payload written with DataOutputStream (writeUTF for strings); send it with Session.send. */
public class Payload extends DataOutputStream {

    public Payload() {
        super(new ByteArrayOutputStream());
    }

    public byte[] bytes() {
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
