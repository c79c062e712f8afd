/*
 * Builder whose setters each call copyOnWrite and then write into the MessageTarget instance:
 * addMessage appends a MessageValue and setCount stores an int.
 */
package unnamed;

public final class MessageBuilder extends GeneratedBuilder {
    public final void addMessage(MessageValue value) {
        copyOnWrite();
        MessageTarget.addMessage((MessageTarget) this.instance, value);
    }

    public final void setCount(int value) {
        copyOnWrite();
        MessageTarget.setCount((MessageTarget) this.instance, value);
    }

    public MessageBuilder(GeneratedMessage generatedMessage) {
        super(generatedMessage);
    }
}
