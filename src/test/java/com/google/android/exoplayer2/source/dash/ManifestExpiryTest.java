package com.google.android.exoplayer2.source.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import o1.c0_2;
import w0.f_2;
import y0.c_2;

@RunWith(RobolectricTestRunner.class)
public class ManifestExpiryTest {

    private static final String SCHEME = "urn:mpeg:dash:event:2012";
    /** 2026-12-16T10:00:00Z and five seconds later, in ms. */
    private static final long PUBLISHED = 1797415200000L;
    private static final long REPUBLISHED = PUBLISHED + 5000;

    /** What the callback got: "refresh" for a(), the time for b(time). */
    private final List<String> calls = new ArrayList<>();
    private final e_2.b_2 callback = new e_2.b_2() {
        @Override
        public void a() {
            calls.add("refresh");
        }

        @Override
        public void b(long expiryTimeUs) {
            calls.add(String.valueOf(expiryTimeUs));
        }
    };

    private e_2 handler(boolean dynamic) {
        return new e_2(new c_2(dynamic, PUBLISHED), callback, new n1.b_2());
    }

    /** Writes one emsg sample through the track output, then lets the handler's looper run. */
    static void emsg(e_2.c_2 output, long sampleTimeUs, String scheme, String value, String message) {
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        sample.writeBytes((scheme + "\0" + value + "\0").getBytes(StandardCharsets.UTF_8));
        sample.writeBytes(new byte[16]);
        sample.writeBytes(message.getBytes(StandardCharsets.UTF_8));
        output.d(new c0_2(sample.toByteArray()), sample.size());
        output.a(sampleTimeUs, 1, sample.size(), 0, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLaterPublishTimeInAnEmsgExpiresTheManifestOnceItsSampleIsPassed() {
        e_2 handler = handler(true);
        e_2.c_2 output = handler.k();
        emsg(output, 4_000_000, SCHEME, "1", "2026-12-16T10:00:05Z");
        assertFalse(output.h(4_000_000));
        assertTrue(calls.isEmpty());

        assertTrue(output.h(4_000_001));
        assertEquals(List.of(String.valueOf(REPUBLISHED)), calls);

        output.i(new f_2(0, 2_000_000));
        assertTrue(output.h(4_000_001));
        assertEquals(List.of(String.valueOf(REPUBLISHED), String.valueOf(REPUBLISHED), "refresh"), calls);
        assertTrue(output.h(0));
        assertEquals(3, calls.size());
    }

    @Test
    public void otherSchemesValuesAndMessagesChangeNothing() {
        e_2.c_2 output = handler(true).k();
        emsg(output, 0, "urn:other", "1", "2026-12-16T10:00:05Z");
        emsg(output, 0, SCHEME, "4", "2026-12-16T10:00:05Z");
        emsg(output, 0, SCHEME, "2", "not a date");
        assertFalse(output.h(Long.MAX_VALUE));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aLoadErrorAfterAForwardSeekAsksForARefreshOnLiveManifestsOnly() {
        for (boolean dynamic : new boolean[] {false, true}) {
            e_2.c_2 output = handler(dynamic).k();
            assertFalse(output.j(new f_2(8_000_000, 10_000_000)));
            output.i(new f_2(0, 4_000_000));
            assertFalse(output.j(new f_2(2_000_000, 6_000_000)));
            assertEquals(dynamic, output.j(new f_2(8_000_000, 10_000_000)));
        }
        assertEquals(List.of("refresh"), calls);
    }

    @Test
    public void aNewManifestClearsThePendingRefreshAndOlderEvents() {
        e_2 handler = handler(true);
        e_2.c_2 output = handler.k();
        emsg(output, 0, SCHEME, "3", "2026-12-16T10:00:05Z");
        output.i(new f_2(0, 2_000_000));
        assertTrue(output.h(1));
        assertTrue(output.j(new f_2(0, 2_000_000)));

        handler.q(new c_2(true, REPUBLISHED + 1));
        assertFalse(output.j(new f_2(0, 2_000_000)));
        // The dropped event stays dropped under an older manifest.
        handler.q(new c_2(true, PUBLISHED));
        assertFalse(output.h(Long.MAX_VALUE));
    }

    @Test
    public void eventsAfterReleaseAreIgnored() {
        e_2 handler = handler(true);
        e_2.c_2 output = handler.k();
        handler.o();
        emsg(output, 0, SCHEME, "1", "2026-12-16T10:00:05Z");
        assertFalse(output.h(Long.MAX_VALUE));
    }
}
