package com.google.android.exoplayer2.source.dash;

import android.os.Handler;
import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.emsg.EventMessageDecoder;
import com.google.android.exoplayer2.source.SampleQueue;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Records in-band manifest-expiry events: for each event time it keeps the earliest sample time at
 * which that event was seen. Track outputs post updates through the handler, and j(long) and
 * n(boolean) decide whether a manifest refresh is due.
 */
public final class e_2 implements Handler.Callback {

    private final EventMessageDecoder g;
    private final Allocator e;
    private final b_2 f;
    private final Handler h;
    private final TreeMap<Long, Long> i;
    private DashManifest j;
    private long k;
    private boolean l;
    private boolean m;
    private boolean n;

    public e_2(DashManifest manifest, b_2 callback, Allocator allocator) {
        this.j = manifest;
        this.f = callback;
        this.e = allocator;
        this.i = new TreeMap();
        this.h = Util.createHandlerForCurrentLooper(this);
        this.g = new EventMessageDecoder();
    }

    private Map.Entry<Long, Long> e(long timeUs) {
        return this.i.ceilingEntry(timeUs);
    }

    private static long f(EventMessage eventMessage) {
        try {
            return Util.parseXsDateTime(Util.fromUtf8Bytes(eventMessage.messageData));
        } catch (ParserException ignored) {
            // C.TIME_UNSET marks an unknown time. A parse failure returns it, so m()
            // drops the event instead of posting it.
            return C.TIME_UNSET;
        }
    }

    // Keeps the earliest sample time seen for each event time.
    private void g(long sampleTimeUs, long eventTimeUs) {
        Long existing = this.i.get(Long.valueOf(eventTimeUs));
        if (existing == null) {
            this.i.put(Long.valueOf(eventTimeUs), Long.valueOf(sampleTimeUs));
        } else if (existing.longValue() > sampleTimeUs) {
            this.i.put(Long.valueOf(eventTimeUs), Long.valueOf(sampleTimeUs));
        }
    }

    private static boolean h(String schemeIdUri, String value) {
        // Only this scheme, with value 1, 2 or 3, counts as an expiry event. All other event
        // messages are ignored.
        return "urn:mpeg:dash:event:2012".equals(schemeIdUri) && ("1".equals(value) || "2".equals(value) || "3".equals(value));
    }

    private void i() {
        // The callback a() fires only when a chunk has loaded since the last request. Setting m
        // then makes later j/n calls return true without asking again.
        if (this.l) {
            this.m = true;
            this.l = false;
            this.f.a();
        }
    }

    private void l() {
        this.f.b(this.k);
    }

    // Drops entries older than the current manifest's time.
    private void p() {
        Iterator it = this.i.entrySet().iterator();
        while (it.hasNext()) {
            if (((Long) ((Map.Entry) it.next()).getKey()).longValue() < this.j.publishTimeMs) {
                it.remove();
            }
        }
    }

    public final class c_2 implements TrackOutput {
        private final MetadataInputBuffer c;
        private final FormatHolder b;
        private long d;
        private final SampleQueue a;

        c_2(Allocator allocator) {
            SampleQueue sampleQueue = SampleQueue.createWithoutDrm(allocator);
            this.a = sampleQueue;
            this.b = new FormatHolder();
            this.c = new MetadataInputBuffer();
            this.d = C.TIME_UNSET;
        }

        private MetadataInputBuffer g() {
            this.c.clear();
            if (this.a.read(this.b, this.c, 0, false) != C.RESULT_BUFFER_READ) {
                return null;
            }
            this.c.flip();
            return this.c;
        }

        private void k(long sampleTimeUs, long eventTimeUs) {
            e_2.this.h.sendMessage(e_2.this.h.obtainMessage(1, new e_2.a_2(sampleTimeUs, eventTimeUs)));
        }

        private void l() {
            // Drains every sample that is ready before discarding consumed data with s().
            while (this.a.isReady(false)) {
                MetadataInputBuffer buffer = g();
                if (buffer != null) {
                    long sampleTimeUs = buffer.timeUs;
                    Metadata metadata = e_2.this.g.decode(buffer);
                    if (metadata != null) {
                        EventMessage eventMessage = (EventMessage) metadata.get(0);
                        if (e_2.h(eventMessage.schemeIdUri, eventMessage.value)) {
                            m(sampleTimeUs, eventMessage);
                        }
                    }
                }
            }
            this.a.discardToRead();
        }

        private void m(long sampleTimeUs, EventMessage eventMessage) {
            long eventTimeUs = e_2.f(eventMessage);
            if (eventTimeUs != C.TIME_UNSET) {
                k(sampleTimeUs, eventTimeUs);
            }
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            this.a.sampleMetadata(timeUs, flags, size, offset, cryptoData);
            l();
        }

        @Override
        public void format(Format format) {
            this.a.format(format);
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int part) {
            this.a.sampleData(data, length);
        }

        @Override
        public void sampleData(ParsableByteArray data, int length) {
            TrackOutput.super.sampleData(data, length);
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEnd, int part) throws IOException {
            return this.a.sampleData(input, length, allowEnd);
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEnd) throws IOException {
            return TrackOutput.super.sampleData(input, length, allowEnd);
        }

        public boolean h(long timeUs) {
            return e_2.this.j(timeUs);
        }

        public void i(Chunk chunk) {
            long largestStartTimeUs = this.d;
            // d holds the largest chunk start time seen; C.TIME_UNSET means none yet.
            if (largestStartTimeUs == C.TIME_UNSET || chunk.endTimeUs > largestStartTimeUs) {
                this.d = chunk.endTimeUs;
            }
            e_2.this.m(chunk);
        }

        public boolean j(Chunk chunk) {
            long largestStartTimeUs = this.d;
            // A refresh is considered only when a start time is known and it is before this
            // chunk's g.
            return e_2.this.n(largestStartTimeUs != C.TIME_UNSET && largestStartTimeUs < chunk.startTimeUs);
        }

        public void n() {
            this.a.release();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // After o(), queued messages are consumed without touching the map.
        if (this.n) {
            return true;
        }
        if (message.what != 1) {
            return false;
        }
        a_2 pendingEvent = (a_2) message.obj;
        g(pendingEvent.a, pendingEvent.b);
        return true;
    }

    private static final class a_2 {
        public final long a;
        public final long b;

        public a_2(long sampleTimeUs, long eventTimeUs) {
            this.a = sampleTimeUs;
            this.b = eventTimeUs;
        }
    }

    boolean j(long timeUs) {
        boolean isDynamic = this.j.dynamic;
        boolean expired = false;
        if (!isDynamic) {
            return false;
        }
        // Once a refresh has been requested, every query reports true until q(manifest) clears m.
        if (this.m) {
            return true;
        }
        // ceilingEntry gives the first event at or after the manifest's time h. The manifest
        // counts as expired once that event's earliest sample time is before timeUs. For example,
        // with h = 10s, an entry 12s→5s and timeUs = 6s, k becomes 12s and the callback fires.
        Map.Entry<Long, Long> ceilingEntry = e(this.j.publishTimeMs);
        if (ceilingEntry != null && ceilingEntry.getValue().longValue() < timeUs) {
            this.k = ceilingEntry.getKey().longValue();
            l();
            expired = true;
        }
        if (expired) {
            i();
        }
        return expired;
    }

    public c_2 k() {
        return new c_2(this.e);
    }

    void m(Chunk chunk) {
        this.l = true;
    }

    boolean n(boolean shouldRefresh) {
        if (!this.j.dynamic) {
            return false;
        }
        if (this.m) {
            return true;
        }
        if (!shouldRefresh) {
            return false;
        }
        i();
        return true;
    }

    public void o() {
        this.n = true;
        this.h.removeCallbacksAndMessages((Object) null);
    }

    public void q(DashManifest manifest) {
        // A new manifest clears the pending refresh and expiry time, then prunes stale event
        // entries.
        this.m = false;
        this.k = C.TIME_UNSET;
        this.j = manifest;
        p();
    }

    public interface b_2 {
        void a();

        void b(long expiryTimeUs);
    }
}
