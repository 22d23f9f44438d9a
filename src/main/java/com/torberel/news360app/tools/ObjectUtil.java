/*
 * Converts objects to and from Java serialization bytes, and wraps those bytes as one-line Base64
 * text through objectToString and stringToObject. Every failure, including running out of memory,
 * reaches the caller as an unchecked RuntimeException wrapping the cause.
 */
package com.torberel.news360app.tools;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public final class ObjectUtil {

	public static byte[] objectToBytes(Object object) {
		if (object == null) {
			throw new NullPointerException("objectToBytes");
		}

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(object);
				return bos.toByteArray();

			} finally {
				bos.close();
			}

		} catch (Exception ex) {
			// Checked serialization errors, such as an object that is not Serializable, are
			// rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(ex);

		} catch (OutOfMemoryError ex) {
			throw new RuntimeException(ex);
		}
	}

	public static Object bytesToObject(byte[] bytes) {
		// An empty array is refused the same way as null, so no data always gives a
		// NullPointerException rather than a stream error.
		if (bytes == null || bytes.length == 0) {
			throw new NullPointerException("bytesToObject");
		}

		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			ObjectInput in = new ObjectInputStream(bais);
			return in.readObject();

		} catch (Exception ex) {
			throw new RuntimeException(ex);

		} catch (OutOfMemoryError ex) {
			throw new RuntimeException(ex);

		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String objectToString(Object object) {
		if (object == null) {
			throw new NullPointerException("objectToString");
		}

		// NO_WRAP keeps the text free of line breaks, and stringToObject decodes with the same
		// flag to get the bytes back.
		return Base64.encodeToString(objectToBytes(object), Base64.NO_WRAP);
	}

	public static Object stringToObject(String data) {
		if (data == null) {
			throw new NullPointerException("stringToObject");
		}

		return bytesToObject(Base64.decode(data, Base64.NO_WRAP));
	}
}
