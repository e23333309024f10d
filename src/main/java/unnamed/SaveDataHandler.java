package unnamed;

/**
 * Handles the saved data loaded and saved.
 */
public final class SaveDataHandler
{

    public SaveBuffer[] items;
    public ByteString fileName;
    /** Number of elements in the list. */
    public int count;
    public int counter;

    /**
     * Reads the header and, if it is valid, all the elements from the stream.
     * @param is the input stream to read from.
     */
    private void load(FileStream is)
    {
        markAllEmpty();
    
        // Data is read only when the stream is valid and begins with the magic header; otherwise
        // items stay clean and unchanged.
        if (is.valid && (is.readInt() == -1877176328)) {
            this.counter = is.readInt();
            // The element count is not stored, so the file layout must match the current item
            // list.
            for (int iter = 0; iter < count; ++iter) {
                items[iter].loadFrom(is);
            }
        }
    }
    
    /**
     * Writes the header and all the elements to the stream.
     * @param os the output stream to write to.
     */
    private void save(FileStream os)
    {
        os.writeInt(-1877176328);
        // The counter goes up on every save, so each write stores a new number.
        os.writeInt(++counter);
        for (int iter = 0; iter < count; ++iter) {
            items[iter].saveTo(os);
        }
    }
    
    /**
     * Returns whether or not any of the SaveBuffer elements of this save
     * manager are in a "dirty" state (i.e. whether they have been changed since
     * the last write).
     * @return <code>true</code> if some of the elements of this SaveDataHandler
     *         are dirty.
     */
    private boolean anyDirty()
    {
        for (int iter = 0; iter < count; ++iter) {
            if (items[iter].dirty) {
                return true;
            }
        }
        return false;
    }
    
    private boolean tryLoad()
    {
        boolean status = true;
    
        // If the data file is in persistent storage
        if (FileStream.exists(fileName)) {
            // Load the data from it
            FileStream is = new FileStream(fileName, (byte)0, computeSize());
            load(is);
            is.close();
        }
    
        return status;
    }
    
    private boolean trySave()
    {
        boolean status = true;
    
        // We save only if some elements are dirty
        if (anyDirty()) {
            FileStream os = new FileStream(fileName, (byte)1, computeSize());
            save(os);
            os.close();
        }
    
        return status;
    }
    
    private int computeSize()
    {
        // 8 bytes cover the header: the magic int and the counter int.
        int kStatusSize = 8;
        int size = kStatusSize;
        
        for (int iter = 0; iter < count; ++iter) {
            size += items[iter].getTotalSize();
        }
        return size;
    }
    
    /**
     * Marks every element as holding no data. See
     * {@link SaveBuffer#setHasData} for details.
     */
    public final void markAllEmpty()
    {
        for (int iter = 0; iter < count; ++iter) {
            items[iter].setHasData(false);
        }
    }

    /**
     * Sets the store where the data is loaded from and saved to.
     */
    public final void setFileName(ByteString fileName)
    {
        // The stored name is replaced by a copy of the given one.
        this.fileName.assign(fileName);
    }

    /**
     * Loads or saves the elements.
     *
     * @param op 0 to load, any other value to save.
     * @return always true.
     */
    public final boolean handleOp(int op)
    {
        return (op == 0) ? tryLoad() : trySave();
    }

    /**
     * Gets a save buffer managed by this save manager, rewound so the caller
     * can read from or write to it.
     * @return the save buffer requested.
     */
    public final SaveBuffer getItem(int id)
    {
        SaveBuffer si = this.items[id];
        si.rewind();
        return si;
    }

    /**
     * Initializes this save manager with its store name and elements.
     * @param count the number of elements in use.
     */
    public SaveDataHandler(ByteString fileName, SaveBuffer[] items, int count)
    {
        this.items = null;
        // The name is copied, so later changes by the caller do not reach this handler.
        this.fileName = new ByteString(fileName);
        this.count = count;
        this.counter = 0;

        // The items array is shared, not copied; count may be less than its length.
        this.items = items;
    }

}
