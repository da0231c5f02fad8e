package v1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecryptorTest {

    @Test
    public void fillsTheLastBlockWithZerosAndEncryptsUtf8() {
        Decryptor decryptor = new Decryptor();
        assertEquals("Njw+DTAxpGxqY0iIU+Qd0Q==", decryptor.encrypt("12345678"));
        assertEquals("amNIiFPkHdE=", decryptor.encrypt(""));
        assertEquals("PcqeWVertoI=", decryptor.encrypt("歌曲"));
    }
}
