/*
 * Generated message holding a single text field; parseFrom decodes bytes through the shared
 * DEFAULT_INSTANCE, which the static block registers.
 */
package unnamed;

public final class ProtoStringMessage extends GeneratedMessage {
    private static final ProtoStringMessage DEFAULT_INSTANCE = new ProtoStringMessage();
    private int size;
    private String text = "";

    static {
        GeneratedMessage.registerDefaultInstance(ProtoStringMessage.class, DEFAULT_INSTANCE);
    }

    public static ProtoStringMessage parseFrom(byte[] bytes) throws ProtoParseException {
        return (ProtoStringMessage) GeneratedMessage.parseMessage(DEFAULT_INSTANCE, bytes);
    }

    /**
     * The selector is shifted down by one: 1 returns the byte 1, 3 the RawMessageInfo for the
     * default instance, 4 a new message, 5 a ReadOnlyWrapper, and 6 the default instance; 2 and
     * any other value throw.
     */
    @Override
    public final Object newMessageInstance(int i) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3:
                return new ProtoStringMessage();
            case 4:
                return new ReadOnlyWrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    public final String getText() {
        return text;
    }
}
