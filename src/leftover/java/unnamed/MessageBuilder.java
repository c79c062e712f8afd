package unnamed;

public final class MessageBuilder extends GeneratedBuilder {
    public final void addMessage(MessageValue value) {
        copyOnWrite();
        MessageTarget.addMessage((MessageTarget) this.instance, value);
    }

    public final void setCount(int i) {
        copyOnWrite();
        MessageTarget.setCount((MessageTarget) this.instance, i);
    }

    public MessageBuilder(GeneratedMessage generatedMessage) {
        super(generatedMessage);
    }
}
