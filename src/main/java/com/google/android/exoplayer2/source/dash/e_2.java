package com.google.android.exoplayer2.source.dash;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import n1.i_2;

import o1.c0_2;
import o1.t0_2;

import s.s1_2;
import s.t1_2;
import s.z2_2;

import u0.p0_2;

import w0.f_2;

import x.d0_2;
import x.e0_2;

/**
 * Records in-band manifest-expiry events: for each event time it keeps the earliest sample time at
 * which that event was seen. Track outputs post updates through the handler, and j(long) and
 * n(boolean) decide whether a manifest refresh is due.
 */
public final class e_2 implements Handler.Callback {

    private final m0.b_2 g;
    private final n1.b_2 e;
    private final b_2 f;
    private final Handler h;
    private final TreeMap<Long, Long> i;
    private y0.c_2 j;
    private long k;
    private boolean l;
    private boolean m;
    private boolean n;

    public e_2(y0.c_2 manifest, b_2 callback, n1.b_2 allocator) {
        this.j = manifest;
        this.f = callback;
        this.e = allocator;
        this.i = new TreeMap();
        this.h = t0_2.x(this);
        this.g = new m0.b_2();
    }

    private Map.Entry<Long, Long> e(long timeUs) {
        return this.i.ceilingEntry(timeUs);
    }

    private static long f(m0.a_2 eventMessage) {
        try {
            return t0_2.H0(t0_2.C(eventMessage.i));
        } catch (z2_2 ignored) {
            // -9223372036854775807L marks an unknown time. A parse failure returns it, so m()
            // drops the event instead of posting it.
            return -9223372036854775807L;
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
            if (((Long) ((Map.Entry) it.next()).getKey()).longValue() < this.j.h) {
                it.remove();
            }
        }
    }

    public final class c_2 implements e0_2 {
        private final k0.e_2 c;
        private final t1_2 b;
        private long d;
        private final p0_2 a;

        c_2(n1.b_2 allocator) {
            p0_2 sampleQueue = p0_2.l(allocator);
            this.a = sampleQueue;
            this.b = new t1_2();
            this.c = new k0.e_2();
            this.d = -9223372036854775807L;
        }

        private k0.e_2 g() {
            this.c.f();
            if (this.a.S(this.b, this.c, 0, false) != -4) {
                return null;
            }
            this.c.r();
            return this.c;
        }

        private void k(long sampleTimeUs, long eventTimeUs) {
            e_2.this.h.sendMessage(e_2.this.h.obtainMessage(1, new e_2.a_2(sampleTimeUs, eventTimeUs)));
        }

        private void l() {
            // Drains every sample that is ready before discarding consumed data with s().
            while (this.a.K(false)) {
                k0.e_2 buffer = g();
                if (buffer != null) {
                    long sampleTimeUs = buffer.i;
                    k0.a_2 metadata = e_2.this.g.a(buffer);
                    if (metadata != null) {
                        m0.a_2 eventMessage = (m0.a_2) metadata.g(0);
                        if (e_2.h(eventMessage.e, eventMessage.f)) {
                            m(sampleTimeUs, eventMessage);
                        }
                    }
                }
            }
            this.a.s();
        }

        private void m(long sampleTimeUs, m0.a_2 eventMessage) {
            long eventTimeUs = e_2.f(eventMessage);
            if (eventTimeUs != -9223372036854775807L) {
                k(sampleTimeUs, eventTimeUs);
            }
        }

        @Override
        public void a(long timeUs, int flags, int size, int offset, e0_2.a_2 cryptoData) {
            this.a.a(timeUs, flags, size, offset, cryptoData);
            l();
        }

        @Override
        public void b(s1_2 format) {
            this.a.b(format);
        }

        @Override
        public void c(c0_2 data, int length, int part) {
            this.a.d(data, length);
        }

        @Override
        public void d(c0_2 data, int length) {
            d0_2.b(this, data, length);
        }

        @Override
        public int e(i_2 input, int length, boolean allowEnd, int part) throws IOException {
            return this.a.f(input, length, allowEnd);
        }

        @Override
        public int f(i_2 input, int length, boolean allowEnd) throws IOException {
            return d0_2.a(this, input, length, allowEnd);
        }

        public boolean h(long timeUs) {
            return e_2.this.j(timeUs);
        }

        public void i(f_2 chunk) {
            long largestStartTimeUs = this.d;
            // d holds the largest chunk start time seen; -9223372036854775807L means none yet.
            if (largestStartTimeUs == -9223372036854775807L || chunk.h > largestStartTimeUs) {
                this.d = chunk.h;
            }
            e_2.this.m(chunk);
        }

        public boolean j(f_2 chunk) {
            long largestStartTimeUs = this.d;
            // A refresh is considered only when a start time is known and it is before this
            // chunk's g.
            return e_2.this.n(largestStartTimeUs != -9223372036854775807L && largestStartTimeUs < chunk.g);
        }

        public void n() {
            this.a.T();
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
        boolean isDynamic = this.j.d;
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
        Map.Entry<Long, Long> ceilingEntry = e(this.j.h);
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

    void m(f_2 chunk) {
        this.l = true;
    }

    boolean n(boolean shouldRefresh) {
        if (!this.j.d) {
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

    public void q(y0.c_2 manifest) {
        // A new manifest clears the pending refresh and expiry time, then prunes stale event
        // entries.
        this.m = false;
        this.k = -9223372036854775807L;
        this.j = manifest;
        p();
    }

    public interface b_2 {
        void a();

        void b(long expiryTimeUs);
    }
}
