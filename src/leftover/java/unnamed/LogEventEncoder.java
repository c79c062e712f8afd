/*
 * Serializes a LogEvent into an ObjectEncoderContext as two fields: its source under tag 1 and its
 * dropped count under tag 2. The static block builds each FieldDescriptor once. Each one carries a
 * TagEncoder keyed by ProtoAnnotation in an unmodifiable map, and the shared INSTANCE reuses both
 * descriptors on every encode call.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public final class LogEventEncoder implements ObjectEncoder {
    public static final LogEventEncoder INSTANCE;
    public static final FieldDescriptor LOG_EVENT_DROPPED_DESCRIPTOR;
    public static final FieldDescriptor LOG_SOURCE_DESCRIPTOR;

    static {
        INSTANCE = new LogEventEncoder();
        TagEncoder tagEncoder = new TagEncoder(1);
        HashMap hashMap = new HashMap();
        hashMap.put(ProtoAnnotation.class, tagEncoder);
        LOG_SOURCE_DESCRIPTOR = new FieldDescriptor("logSource", Collections.unmodifiableMap(new HashMap(hashMap)));
        TagEncoder tagEncoder2 = new TagEncoder(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(ProtoAnnotation.class, tagEncoder2);
        LOG_EVENT_DROPPED_DESCRIPTOR = new FieldDescriptor("logEventDropped", Collections.unmodifiableMap(new HashMap(hashMap2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both arguments are cast without checks, so passing any other types throws
        // ClassCastException.
        LogEvent logEvent = (LogEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        objectEncoderContext.add(LOG_SOURCE_DESCRIPTOR, logEvent.source);
        objectEncoderContext.add(LOG_EVENT_DROPPED_DESCRIPTOR, logEvent.droppedCount);
    }
}
