/*
 * Hashes strings with a MessageDigest for the algorithm named at construction and formats the
 * result as lowercase hex. Both methods are synchronized because they share one digest instance,
 * which is reset after each use.
 */
package jp.elvevio.cradle.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String型データに対して、MessageDigestを使用したハッシュ化を行うクラスです。
 */
public class Md5Hasher {

    /**
     * MessageDigest クラスのインスタンス。
     */
    private MessageDigest digest;

    /**
     *指定したStringをハッシュ化し、結果を16進数のStringとして返します。
     * @param text ハッシュ化したいString
     * @return ハッシュ値の16進数表現
     */
    public synchronized String md5Hex(String text) {

        byte bytes[] = digestBytes(text);

        StringBuffer buffer = new StringBuffer(2 * bytes.length);

        for(int i=0; i<bytes.length; i++) {

            // Masking with 0xFF makes negative bytes positive, so byte -1 becomes 255 and prints
            // as ff instead of ffffffff.
            String hex = Integer.toHexString(bytes[i] & 0xFF);

            // Single digits get a leading zero so every byte takes two characters; 0x0a prints as
            // 0a.
            if(hex.length() == 1) {

                buffer.append("0");

            }

            buffer.append(hex);

        }

        return buffer.toString();

    }

    /**
     * Md5Hasher クラスのインスタンスを生成します。
     * @param algorithm アルゴリズム
     * @throws NoSuchAlgorithmException アルゴリズムが利用できない場合
     */
    public Md5Hasher(String algorithm) throws NoSuchAlgorithmException {

        // Throws for an algorithm name the platform does not provide.
        digest = MessageDigest.getInstance(algorithm);

    }

    /**
     * ハッシュ値のbyte配列を取得します。
     * @param text ハッシュ化したいString
     * @return ハッシュ値のbyte配列
     */
    public synchronized byte[] digestBytes(String text) {

        // getBytes with no charset uses the platform default; null text throws here.
        byte[] bytes = digest.digest(text.getBytes());

        digest.reset();

        return bytes;

    }

}
