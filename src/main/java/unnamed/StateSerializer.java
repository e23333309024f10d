package unnamed;

public final class StateSerializer {
    public StateSerializer()
    {
        this.buffer = new ByteString();
    }

    public final void readFrom(StreamReader reader)
    {
        this.buffer.readFrom(reader);
        // The buffer is read from reader and then replaced by a copy of itself.
        this.buffer.assign(GameRoot.newBuffer().append(this.buffer));
    }

    public ByteString buffer;
}
