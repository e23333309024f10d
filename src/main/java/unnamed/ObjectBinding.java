package unnamed;

public final class ObjectBinding extends PngImage {
   public BitmapSource bitmap;

   private void applyChunk(BitmapSource source, ChunkHeader header) {
      this.copyWithControl(source, header);
   }

   @Override
   public final void readFrame(StreamReader reader) {
      BitmapSource source = BitmapSource.cast(reader.readObject((byte)-19, true, false));
      this.copyFrom(source);
      // The tint flag is read and assigned in one step. When it is set, the tint colour triple
      // follows in the stream. Otherwise a chunk header follows. The stream order must match
      // exactly.
      if(this.tinted = reader.readBoolean()) {
         ShortTriple.readTriple(reader, this.tint);
      }

      if(!this.tinted) {
         this.applyChunk(source, ChunkHeader.cast(reader.readObject((byte)33, false, false)));
      }

      this.bitmap = source;
   }

   @Override
   public final void fill(ChunkHeader header) {
      this.applyChunk(this.bitmap, header);
   }
}
