/*
 * run opens url for reading and writing, creates the file if it is missing, writes the bytes from
 * offset to the end of data, and closes the stream and connection in finally. Failures are only
 * printed.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes data from offset on into a new file at url, on its own thread.
 */
final class FileWriteTask implements Runnable {

	private final String url;
	private final byte[] data;
	private final int offset;

	FileWriteTask(String url, byte[] data, int offset) {
		this.url = url;
		this.data = data;
		this.offset = offset;
	}

	public final void run() {
		FileConnection file = null;
		OutputStream out = null;
		try {
			file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
			if (!file.exists()) {
				file.create();
			}
			out = file.openOutputStream();
			// Writes data.length - offset bytes: a 100-byte array with offset 4 writes 96.
			out.write(data, offset, data.length - offset);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
				if (file != null) file.close();
			} catch (Exception e) {
			}
		}
	}
}
