/*
 * Reads big-endian numbers, modified-UTF-8 strings and fixed-length byte runs from one byte array.
 * Each read advances one shared stream, so calls must follow the layout of the data. The typed
 * reads rethrow stream exceptions unchecked, so callers need no throws clause, while readBytes
 * declares IOException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class DataReader {

	DataInputStream dis;

	private DataReader() {}

	public DataReader(byte[] bytes) {
		dis = new DataInputStream(new ByteArrayInputStream(bytes));
	}

	public final byte readByte() {
		try {
			return dis.readByte();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public final short readShort() {
		try {
			return dis.readShort();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public final String readString() {
		try {
			return dis.readUTF();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public final int readInt() {
		try {
			return dis.readInt();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public final byte[] readBytes(int nb) throws IOException {
		byte[] bytes = new byte[nb];
		int count = 0, n;
		// Loops until nb bytes are read; a stream that ends first throws EOFException.
		while (count < nb) {
			if ((n = dis.read(bytes, count, nb - count)) != -1) {
				count += n;
			} else {
				throw new EOFException();
			}
		}
		return bytes;
	}

	// Rethrows the original exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable leaves unwrapped and the return is
		// never reached.
		throw (T) thrown;
	}
}
