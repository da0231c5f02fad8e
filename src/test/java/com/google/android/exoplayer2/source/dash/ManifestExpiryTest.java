package com.google.android.exoplayer2.source.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.PlaceholderDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        public void b(long expiredManifestPublishTimeMs) {
            calls.add(String.valueOf(expiredManifestPublishTimeMs));
        }
    };

    private e_2 handler(boolean dynamic) {
        return new e_2(manifest(dynamic, PUBLISHED), callback, new DefaultAllocator(true, 1024));
    }

    static DashManifest manifest(boolean dynamic, long publishTimeMs) {
        return new DashManifest(0, C.TIME_UNSET, 0, dynamic, 0, 0, 0, publishTimeMs, null, null, null, null, List.of());
    }

    /** A new track output of the handler, told that its track carries emsg samples. */
    static e_2.c_2 track(e_2 handler) {
        e_2.c_2 output = handler.k();
        output.format(new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_EMSG).build());
        return output;
    }

    private static Chunk chunk(long startTimeUs, long endTimeUs) {
        return new Chunk(PlaceholderDataSource.INSTANCE, new DataSpec(Uri.EMPTY), C.DATA_TYPE_MEDIA, null,
                C.SELECTION_REASON_UNKNOWN, null, startTimeUs, endTimeUs) {
            @Override
            public void cancelLoad() {
            }

            @Override
            public void load() {
            }
        };
    }

    /** Writes one emsg sample through the track output, then lets the handler's looper run. */
    static void emsg(e_2.c_2 output, long sampleTimeUs, String scheme, String value, String message) {
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        sample.writeBytes((scheme + "\0" + value + "\0").getBytes(StandardCharsets.UTF_8));
        sample.writeBytes(new byte[16]);
        sample.writeBytes(message.getBytes(StandardCharsets.UTF_8));
        output.sampleData(new ParsableByteArray(sample.toByteArray()), sample.size());
        output.sampleMetadata(sampleTimeUs, C.BUFFER_FLAG_KEY_FRAME, sample.size(), 0, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLaterPublishTimeInAnEmsgExpiresTheManifestOnceItsSampleIsPassed() {
        e_2 handler = handler(true);
        e_2.c_2 output = track(handler);
        emsg(output, 4_000_000, SCHEME, "1", "2026-12-16T10:00:05Z");
        assertFalse(output.h(4_000_000));
        assertTrue(calls.isEmpty());

        assertTrue(output.h(4_000_001));
        assertEquals(List.of(String.valueOf(REPUBLISHED)), calls);

        output.i(chunk(0, 2_000_000));
        assertTrue(output.h(4_000_001));
        assertEquals(List.of(String.valueOf(REPUBLISHED), String.valueOf(REPUBLISHED), "refresh"), calls);
        assertTrue(output.h(0));
        assertEquals(3, calls.size());
    }

    @Test
    public void otherSchemesValuesAndMessagesChangeNothing() {
        e_2.c_2 output = track(handler(true));
        emsg(output, 0, "urn:other", "1", "2026-12-16T10:00:05Z");
        emsg(output, 0, SCHEME, "4", "2026-12-16T10:00:05Z");
        emsg(output, 0, SCHEME, "2", "not a date");
        assertFalse(output.h(Long.MAX_VALUE));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aLoadErrorAfterAForwardSeekAsksForARefreshOnLiveManifestsOnly() {
        for (boolean dynamic : new boolean[] {false, true}) {
            e_2.c_2 output = track(handler(dynamic));
            assertFalse(output.j(chunk(8_000_000, 10_000_000)));
            output.i(chunk(0, 4_000_000));
            assertFalse(output.j(chunk(2_000_000, 6_000_000)));
            assertEquals(dynamic, output.j(chunk(8_000_000, 10_000_000)));
        }
        assertEquals(List.of("refresh"), calls);
    }

    @Test
    public void aNewManifestClearsThePendingRefreshAndOlderEvents() {
        e_2 handler = handler(true);
        e_2.c_2 output = track(handler);
        emsg(output, 0, SCHEME, "3", "2026-12-16T10:00:05Z");
        output.i(chunk(0, 2_000_000));
        assertTrue(output.h(1));
        assertTrue(output.j(chunk(0, 2_000_000)));

        handler.q(manifest(true, REPUBLISHED + 1));
        assertFalse(output.j(chunk(0, 2_000_000)));
        // The dropped event stays dropped under an older manifest.
        handler.q(manifest(true, PUBLISHED));
        assertFalse(output.h(Long.MAX_VALUE));
    }

    @Test
    public void eventsAfterReleaseAreIgnored() {
        e_2 handler = handler(true);
        e_2.c_2 output = track(handler);
        handler.o();
        emsg(output, 0, SCHEME, "1", "2026-12-16T10:00:05Z");
        assertFalse(output.h(Long.MAX_VALUE));
    }
}
