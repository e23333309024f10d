package unnamed;

/**
 * Table of the animation slots.
 */
public final class AnimationSlots
{
    /** The animation slots. */
    public QueuedEvent[] slots;

    /**
     * Reads the data of a new slot from the reader.
     *
     * @return the new slot data structure.
     */
    private QueuedEvent readSlot(StreamReader buf)
    {
        // The entry is read before the int, the order the resource stores them in.
        ClipRegionList group = ClipRegionList.asClipRegionList(buf.getObject(-1));
        int time = buf.getInt(-1);

        QueuedEvent data = new QueuedEvent();
        data.target = group;
        data.endTime = time;
        return data;
    }
    
    /**
     * Stops and clears the slot {@code id}.
     *
     * @param id the index of a slot in the table.
     */
    private void releaseSlot(byte id)
    {
        if (slots[id] != null) {
            stopSlot(id);
            slots[id] = null;
        }
    }

    /**
     * Starts the animation of a slot.
     *
     * @param id the index of the slot to play. 
     * @param dir the direction to animate the slot.
     */
    public final void activate(byte id, byte dir)
    {
        // There is no null check here: the slot must hold data, or this throws.
        QueuedEvent entry = slots[id];
        ClipRegionList s = entry.target;

        // Direction 1 runs forward from 0; any other value starts at the end time.
        int start = (dir == 1) ? 0 : entry.endTime;
        s.time = start;

        // The direction shifted by 16 gives the time scale, so 1 runs at normal speed.
        int timeScale = FixedMath.shiftLeft(dir, 16);
        s.setTimeScale(timeScale);

        // Start it now
        s.register();

        s.resume();
        s.notifyMembers(start, 1);
    }
    
    /**
     * Releases all slots in the range
     * <code>startId ... (startId  + count - 1)</code>.
     *
     * @param startId the index of a slot in the table.
     * @param count the number of slots to release.
     */
    public final void releaseRange(byte startId, int count)
    {
        // id is an int, so ranges above 127 are still walked, but releaseSlot narrows it to a byte
        // again.
        for (int id = startId; id < startId + count; id++) {
            // Ids must stay below 36, the table size, or the array access throws.
            if (slots[id] != null) {
                // The null check is repeated in releaseSlot; empty slots are skipped either way.
                releaseSlot((byte)(id));
            }
        }
    }
    
    /**
     * Assigns the sprite {@code group} to the slot {@code id}.
     *
     * @param id the slot index.
     * @param group the sprite to attach to the slot.
     * @param timeToFinish the end time of the slot.
     */
    public final void setSlot(byte id, ClipRegionList group, int timeToFinish)
    {
        QueuedEvent entry = new QueuedEvent();
        entry.target = group;
        entry.endTime = timeToFinish;
        // Any entry already in the slot is replaced without being stopped; hideSlot is the call
        // that stops one.
        slots[id] = entry;
    }

    /**
     * Reads the data of one slot from the resource.
     *
     * @param id the slot to load the data in.
     * @param res the resource data to read the slot data from.
     * @param sid the offset to read from in the resource.
     */
    public final void loadSlot(StreamReader res, byte id, int sid)
    {
        // sid is a read position in res, not a slot id. readSlot reads an object and then an int
        // from there.
        res.readIndex = sid;
        slots[id] = readSlot(res);
    }

    /**
     * Reads the data of consecutive slots from the resource.
     *
     * @param res the resource data to read the slot data from.
     * @param sid the offset to read from in the resource.
     * @param startId the index of the first slot to load from the resource.
     * @param count the total number of slots to load from the resource.
     */
    public final void loadSlots(StreamReader res, byte startId, int sid, int count)
    {
        res.readIndex = sid;

        // Slots are read back to back from sid, each as an object and then an int, so they must be
        // stored in that order.
        for (int id = startId; id < startId + count; id++) {
            slots[id] = readSlot(res);
        }
    }

    /**
     * Queries if a slot is running and between its start and end time.
     *
     * @param id the index of a slot in the table.
     *
     * @return True if the slot is running and its time is between
     * zero and its end time (both excluded).
     */
    public final boolean isReady(byte id)
    {
        boolean ready;

        if (slots[id] == null) {
            ready = false;
        }
        else {
            QueuedEvent entry = slots[id];
            ClipRegionList s = entry.target;

            int time = s.time;
            // Both bounds are excluded. With an end time of 500, a running slot is ready at 1 to
            // 499, and not at 0 or 500, which isVisible reports instead.
            ready = s.isRegistered()
                    && (time > 0)
                    && (time < entry.endTime);
        }
    
        return ready;
    }
    
    /**
     * Sets the slot time back to its start or end, depending on its direction.
     *
     * @param id the index of a slot.
     */
    public final void refreshSlot(byte id)
    {
        QueuedEvent entry = slots[id];
        EntityGroup se = entry.target;
    
        // A non-negative time scale goes back to 0, a negative one goes to the end time.
        int time = FixedMath.isNonNegative(se.getTimeScale()) ? 0 : entry.endTime;
        se.time = time;
    
        se.notifyMembers(time, 0);
    }
    
    /**
     * Retrieves the data associated with the specified slot index.
     *
     * @param id the slot to return. 
     *
     * @return the slot structure.
     */
    public final QueuedEvent getSlot(byte id)
    {
        return slots[id];
    }
    
    /**
     * Starts the animation of a slot.
     *
     * @param id the slot to start playing.
     */
    public final void showSlot(byte id)
    {
        activate(id, (byte)1);
    }

    /**
     * Stops and clears a slot.
     *
     * @param id the slot to stop.
     */
    public final void hideSlot(byte id)
    {
        releaseSlot(id);
    }

    /**
     * Removes the listener of every member of a slot.
     *
     * @param id the slot to clear event listeners off.
     */
    public final void clearListeners(byte id)
    {
        QueuedEvent slotData = slots[id];
        EntityGroup se = slotData.target;
    
        for (int i = 0; i < se.size(); i++) {
            // Every member must be a PackedFrame, or the cast throws.
            PackedFrame frame = (PackedFrame)se.getMember(i);
            frame.attach((EventListener)null);
        }
    }

    /**
     * Stops the sprite managed by the specified slot.
     *
     * @param id the index of a slot.
     */
    public final void stopSlot(byte id)
    {
        QueuedEvent entry = slots[id];
        ClipRegionList s = entry.target;
    
        // Stop, then stop updates, then rewind, so no update runs against the rewound time.
        s.pause();
    
        s.unregister();
    
        refreshSlot(id);
    }
    
    /**
     * Sets the slot time to its end or start, depending on its direction,
     * and stops the slot.
     *
     * @param id the index of a slot.
     */
    public final void resetSlot(byte id)
    {
        QueuedEvent entry = slots[id];
        EntityGroup se = entry.target;
    
        // The reverse of refreshSlot: a non-negative time scale jumps to the end. stopSlot runs
        // refreshSlot first, so the time set here stays.
        stopSlot(id);
        if (FixedMath.isNonNegative(se.getTimeScale())) {
            se.time = entry.endTime;
            se.notifyMembers(se.time, 0);
        }
        else {
            se.time = 0;
            se.notifyMembers(0, 0);
        }
    }
    
    /**
     * Returns whether or not a particular slot contains data
     *
     * @param slot the index of the slot to check.
     */
    public final boolean hasSlot(byte slot)
    {
        // This is true for a slot with data even when it is not registered, unlike isLoaded.
        return(this.slots[slot] != null);
    }
    

    /**
     * Returns whether or not a slot is running and at its start or end time.
     *
     * @param id the index of the slot to check.
     *
     * @return true if the slot is running and its time is not between
     * zero and its end time.
     */
    public final boolean isVisible(byte id)
    {
        boolean visible;

        // isLoaded covers both an empty slot and an unregistered one.
        if (!isLoaded(id)) {
            visible = false;
        }

        else {
            QueuedEvent entry = slots[id];
            ClipRegionList s = entry.target;

            int time = s.time;
            // With an end time of 500, a running slot is visible at times 0 or below and 500 or
            // above; isReady covers the range between.
            visible = (s.isRegistered()
                       && ((time <= 0) || (time >= entry.endTime)));
        }

        return visible;
    }
    
    /**
     * Returns whether or not a slot has data and is running.
     *
     * @param id the index of the slot to check.
     *
     * @return true if the slot is running, false otherwise.
     */
    public final boolean isLoaded(byte id)
    {
        boolean loaded;
        
        if (slots[id] == null) {
            loaded = false;
        }

        else {
            QueuedEvent entry = slots[id];
            ClipRegionList s = entry.target;
            loaded = s.isRegistered();
        }

        return loaded;
    }

    /**
     * Creates an empty slot table.
     */
    public AnimationSlots()
    {
        // There are 36 slots, ids 0-35. Byte ids are signed, so a negative id throws just like one
        // above 35.
        slots = new QueuedEvent[36];
 
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
    }
    
}
