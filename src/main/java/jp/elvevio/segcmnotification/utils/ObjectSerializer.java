package jp.elvevio.segcmnotification.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a string that SharedPreferences can keep, and back.
 */
public final class ObjectSerializer {

    private ObjectSerializer() {
    }

    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A null or empty string gives null; a string this class did not make throws IOException.
     */
    public static Object deserialize(String string) throws IOException {
        if (string == null || string.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
