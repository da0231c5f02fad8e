package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feeds one emsg sample to a live manifest's handler and prints what its callback got. */
@RunWith(RobolectricTestRunner.class)
public class ManifestExpiryExample {

    @Test
    public void run() {
        e_2 handler = new e_2(ManifestExpiryTest.manifest(true, 1797415200000L), new e_2.b_2() {
            @Override
            public void a() {
                System.out.println("callback a(): manifest refresh requested");
            }

            @Override
            public void b(long expiredManifestPublishTimeMs) {
                System.out.println("callback b(): manifest published at " + expiredManifestPublishTimeMs + " has expired");
            }
        }, new DefaultAllocator(true, 1024));
        e_2.c_2 output = ManifestExpiryTest.track(handler);
        ManifestExpiryTest.emsg(output, 4_000_000, "urn:mpeg:dash:event:2012", "1", "2026-12-16T10:00:05Z");
        System.out.println("h(5000000) = " + output.h(5_000_000));
    }
}
