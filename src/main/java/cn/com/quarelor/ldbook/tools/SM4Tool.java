/*
 * Each call builds a new padded SM4 cipher, runs the first len bytes of data through it and
 * returns exactly the bytes produced.
 */
package cn.com.quarelor.ldbook.tools;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SM4 (ECB, PKCS#7 padding) for the IM frames when the app's "Encode" setting is on. Client and
 * server share the key below.
 */
public class SM4Tool {

    private static final byte[] KEY = "ldbook-im-sm4key".getBytes(StandardCharsets.US_ASCII);

    public static byte[] encode(byte[] data, int len) throws InvalidCipherTextException {
        return run(true, data, len);
    }

    public static byte[] decode(byte[] data, int len) throws InvalidCipherTextException {
        return run(false, data, len);
    }

    private static byte[] run(boolean encrypt, byte[] data, int len) throws InvalidCipherTextException {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
        cipher.init(encrypt, new KeyParameter(KEY));
        // getOutputSize is an upper bound, so the result is trimmed to n. Encoding 20 bytes yields
        // 32, and encoding 16 bytes also yields 32 because a full padding block is added. Decoding
        // drops the padding and can fail with InvalidCipherTextException.
        byte[] out = new byte[cipher.getOutputSize(len)];
        int n = cipher.processBytes(data, 0, len, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }
}
