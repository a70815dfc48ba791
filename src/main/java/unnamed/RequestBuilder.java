package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds the frames that go through the request queue.
 */
public final class RequestBuilder {

	/** Asks the server for image id of the given type, scaled to w by h (0 = as stored). */
	public static final int IMAGE = 90;

	private RequestBuilder() {
	}

	public static byte[] imageRequest(int id, byte type, short w, short h) {
		try {
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(payload);
			out.writeInt(id);
			out.writeByte(type);
			out.writeShort(w);
			out.writeShort(h);
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			DataOutputStream f = new DataOutputStream(frame);
			f.writeShort(IMAGE);
			f.writeInt(payload.size());
			f.write(payload.toByteArray());
			return frame.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
