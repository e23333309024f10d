package unnamed;

public final class StateSerializer {
    public StateSerializer()
    {
        this.buffer = new ByteString();
        new String();
    }

    public final void write(StreamReader reader)
    {
        this.buffer.readFrom(reader);
        // The buffer is read from reader and then appends a copy of itself.
        this.buffer.assign(GameScreen2.newBuffer().append(this.buffer));
    }

    public ByteString buffer;
}
