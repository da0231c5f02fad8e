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
 * Records in-band manifest-expiry events: for each manifest publish time that an event names it keeps
 * the earliest sample time at which such an event was seen. Track outputs post updates through the
 * handler, and j(long) and n(boolean) decide whether a manifest refresh is due.
 */
public final class e_2 implements Handler.Callback {

    private final EventMessageDecoder decoder;
    private final Allocator allocator;
    private final b_2 callback;
    private final Handler handler;
    private final TreeMap<Long, Long> manifestPublishTimeToExpiryTimeUs;
    private DashManifest manifest;
    private long expiredManifestPublishTimeMs;
    private boolean chunkLoadedSinceLastRefreshRequest;
    private boolean waitingForManifestRefresh;
    private boolean released;

    public e_2(DashManifest manifest, b_2 callback, Allocator allocator) {
        this.manifest = manifest;
        this.callback = callback;
        this.allocator = allocator;
        this.manifestPublishTimeToExpiryTimeUs = new TreeMap<>();
        this.handler = Util.createHandlerForCurrentLooper(this);
        this.decoder = new EventMessageDecoder();
    }

    private Map.Entry<Long, Long> ceilingExpiryEntryForPublishTime(long publishTimeMs) {
        return this.manifestPublishTimeToExpiryTimeUs.ceilingEntry(publishTimeMs);
    }

    private static long getManifestPublishTimeMs(EventMessage eventMessage) {
        try {
            return Util.parseXsDateTime(Util.fromUtf8Bytes(eventMessage.messageData));
        } catch (ParserException ignored) {
            // C.TIME_UNSET marks an unknown time. A parse failure returns it, so parseExpiryEvent()
            // drops the event instead of posting it.
            return C.TIME_UNSET;
        }
    }

    // Keeps the earliest sample time seen for each manifest publish time.
    private void handleManifestExpiredMessage(long sampleTimeUs, long manifestPublishTimeMs) {
        Long existing = this.manifestPublishTimeToExpiryTimeUs.get(manifestPublishTimeMs);
        if (existing == null) {
            this.manifestPublishTimeToExpiryTimeUs.put(manifestPublishTimeMs, sampleTimeUs);
        } else if (existing > sampleTimeUs) {
            this.manifestPublishTimeToExpiryTimeUs.put(manifestPublishTimeMs, sampleTimeUs);
        }
    }

    private static boolean isManifestExpiryEvent(String schemeIdUri, String value) {
        // Only this scheme, with value 1, 2 or 3, counts as an expiry event. All other event
        // messages are ignored.
        return "urn:mpeg:dash:event:2012".equals(schemeIdUri) && ("1".equals(value) || "2".equals(value) || "3".equals(value));
    }

    private void maybeRequestManifestRefresh() {
        // The callback a() fires only when a chunk has loaded since the last request. Setting
        // waitingForManifestRefresh then makes later j/n calls return true without asking again.
        if (this.chunkLoadedSinceLastRefreshRequest) {
            this.waitingForManifestRefresh = true;
            this.chunkLoadedSinceLastRefreshRequest = false;
            this.callback.a();
        }
    }

    private void notifyManifestPublishTimeExpired() {
        this.callback.b(this.expiredManifestPublishTimeMs);
    }

    // Drops entries older than the current manifest's time.
    private void removeOlderPublishTimes() {
        Iterator<Map.Entry<Long, Long>> it = this.manifestPublishTimeToExpiryTimeUs.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getKey() < this.manifest.publishTimeMs) {
                it.remove();
            }
        }
    }

    public final class c_2 implements TrackOutput {
        private final MetadataInputBuffer buffer;
        private final FormatHolder formatHolder;
        private long maxLoadedChunkEndTimeUs;
        private final SampleQueue sampleQueue;

        c_2(Allocator allocator) {
            this.sampleQueue = SampleQueue.createWithoutDrm(allocator);
            this.formatHolder = new FormatHolder();
            this.buffer = new MetadataInputBuffer();
            this.maxLoadedChunkEndTimeUs = C.TIME_UNSET;
        }

        private MetadataInputBuffer dequeueSample() {
            this.buffer.clear();
            if (this.sampleQueue.read(this.formatHolder, this.buffer, 0, false) != C.RESULT_BUFFER_READ) {
                return null;
            }
            this.buffer.flip();
            return this.buffer;
        }

        private void postManifestExpiredMessage(long sampleTimeUs, long manifestPublishTimeMs) {
            e_2.this.handler.sendMessage(e_2.this.handler.obtainMessage(1, new e_2.ManifestExpiredMessage(sampleTimeUs, manifestPublishTimeMs)));
        }

        private void parseAndDiscardSamples() {
            // Drains every sample that is ready before discarding consumed data with discardToRead().
            while (this.sampleQueue.isReady(false)) {
                MetadataInputBuffer buffer = dequeueSample();
                if (buffer != null) {
                    long sampleTimeUs = buffer.timeUs;
                    Metadata metadata = e_2.this.decoder.decode(buffer);
                    if (metadata != null) {
                        EventMessage eventMessage = (EventMessage) metadata.get(0);
                        if (e_2.isManifestExpiryEvent(eventMessage.schemeIdUri, eventMessage.value)) {
                            parseExpiryEvent(sampleTimeUs, eventMessage);
                        }
                    }
                }
            }
            this.sampleQueue.discardToRead();
        }

        private void parseExpiryEvent(long sampleTimeUs, EventMessage eventMessage) {
            long manifestPublishTimeMs = e_2.getManifestPublishTimeMs(eventMessage);
            if (manifestPublishTimeMs != C.TIME_UNSET) {
                postManifestExpiredMessage(sampleTimeUs, manifestPublishTimeMs);
            }
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            this.sampleQueue.sampleMetadata(timeUs, flags, size, offset, cryptoData);
            parseAndDiscardSamples();
        }

        @Override
        public void format(Format format) {
            this.sampleQueue.format(format);
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int part) {
            this.sampleQueue.sampleData(data, length);
        }

        @Override
        public void sampleData(ParsableByteArray data, int length) {
            TrackOutput.super.sampleData(data, length);
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEnd, int part) throws IOException {
            return this.sampleQueue.sampleData(input, length, allowEnd);
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEnd) throws IOException {
            return TrackOutput.super.sampleData(input, length, allowEnd);
        }

        public boolean h(long timeUs) {
            return e_2.this.j(timeUs);
        }

        public void i(Chunk chunk) {
            // The latest end time of the loaded chunks is kept; C.TIME_UNSET means none yet.
            if (this.maxLoadedChunkEndTimeUs == C.TIME_UNSET || chunk.endTimeUs > this.maxLoadedChunkEndTimeUs) {
                this.maxLoadedChunkEndTimeUs = chunk.endTimeUs;
            }
            e_2.this.m(chunk);
        }

        public boolean j(Chunk chunk) {
            // A refresh is considered only when a loaded end time is known and it is before this
            // chunk's start time.
            return e_2.this.n(this.maxLoadedChunkEndTimeUs != C.TIME_UNSET && this.maxLoadedChunkEndTimeUs < chunk.startTimeUs);
        }

        public void n() {
            this.sampleQueue.release();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // After o(), queued messages are consumed without touching the map.
        if (this.released) {
            return true;
        }
        if (message.what != 1) {
            return false;
        }
        ManifestExpiredMessage pendingEvent = (ManifestExpiredMessage) message.obj;
        handleManifestExpiredMessage(pendingEvent.sampleTimeUs, pendingEvent.manifestPublishTimeMs);
        return true;
    }

    private static final class ManifestExpiredMessage {
        public final long sampleTimeUs;
        public final long manifestPublishTimeMs;

        public ManifestExpiredMessage(long sampleTimeUs, long manifestPublishTimeMs) {
            this.sampleTimeUs = sampleTimeUs;
            this.manifestPublishTimeMs = manifestPublishTimeMs;
        }
    }

    boolean j(long timeUs) {
        boolean expired = false;
        if (!this.manifest.dynamic) {
            return false;
        }
        // Once a refresh has been requested, every query reports true until q(manifest) clears
        // waitingForManifestRefresh.
        if (this.waitingForManifestRefresh) {
            return true;
        }
        // ceilingEntry gives the first event at or after the manifest's publish time. The manifest
        // counts as expired once that event's earliest sample time is before timeUs. For example,
        // with a publish time of 10s, an entry 12s→5s and timeUs = 6s, expiredManifestPublishTimeMs
        // becomes 12s and the callback fires.
        Map.Entry<Long, Long> ceilingEntry = ceilingExpiryEntryForPublishTime(this.manifest.publishTimeMs);
        if (ceilingEntry != null && ceilingEntry.getValue() < timeUs) {
            this.expiredManifestPublishTimeMs = ceilingEntry.getKey();
            notifyManifestPublishTimeExpired();
            expired = true;
        }
        if (expired) {
            maybeRequestManifestRefresh();
        }
        return expired;
    }

    public c_2 k() {
        return new c_2(this.allocator);
    }

    void m(Chunk chunk) {
        this.chunkLoadedSinceLastRefreshRequest = true;
    }

    boolean n(boolean shouldRefresh) {
        if (!this.manifest.dynamic) {
            return false;
        }
        if (this.waitingForManifestRefresh) {
            return true;
        }
        if (!shouldRefresh) {
            return false;
        }
        maybeRequestManifestRefresh();
        return true;
    }

    public void o() {
        this.released = true;
        this.handler.removeCallbacksAndMessages(null);
    }

    public void q(DashManifest manifest) {
        // A new manifest clears the pending refresh and expiry time, then prunes stale event
        // entries.
        this.waitingForManifestRefresh = false;
        this.expiredManifestPublishTimeMs = C.TIME_UNSET;
        this.manifest = manifest;
        removeOlderPublishTimes();
    }

    public interface b_2 {
        void a();

        void b(long expiredManifestPublishTimeMs);
    }
}
