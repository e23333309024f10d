/*
 * Animates a cursor along a row of slots, one per active item of a SelectableList, then plays a
 * lane animation and reveals the list. init acquires a tile, numbers the active items (in reverse
 * for modes 12 and 17), reads the motion parameters, moves each item's sprite onto a slot layer
 * and builds one lane, or two in mode 17. seekTo aims the cursor at an item. onChange then runs
 * the state machine: overshoot, brake back, start the lane, and show the list when the lane is far
 * enough along. release returns every borrowed sprite and frees the tile. The pending value for
 * the mode decides whether init starts the cursor at 0 or at endPos.
 */
package unnamed;

public final class TrackController extends EventListener {
    public int delayTicks;
    /**
     * Travel direction, +1 or -1; distances and the jump check are multiplied by it so one
     * comparison serves both ways.
     */
    public int direction;
    /**
     * One value per pending slot from laneSlot (mode 12, mode 17, any other mode); -1 means none
     * recorded. Only beginTrack writes it, and release keeps it.
     */
    public int[] pending;
    public IndexedSprite slotSprites[];
    public int endPos;
    public Group rootLayer;
    public FrameTable[] stepData;
    public int laneIndex;
    public int accel;
    public boolean hasBonus;
    public Group[] layers;
    public EntityGroup[] cursors;
    public int speed;
    /**
     * Maps a list item index to its slot node. An inactive item gets the number of the next active
     * item in loop order.
     */
    public int[] indexMap;
    public NinePatchRenderer[] laneRenderers;
    public int stride;
    public int baseX;
    public int stepCount;
    public int laneCount;
    public EntityGroup cursor;
    public IndexedSprite[] laneSprites;
    public int maxIndex;
    public int mode;
    public TileHandle tile;
    public int lastCursorPos;
    public int targetX;
    public SelectableList list;
    public int lastSlot;
    /**
     * Per-node dot frame: 1 for slot number 0, 3 for slot number 18, 5 for any other. Only the
     * first node-count entries are filled.
     */
    public int[] dotFrames;
    /**
     * -1 idle, 0 running to the overshoot point, 1 braking back onto the slot, 2 waiting for the
     * lane animation.
     */
    public int state;
    public int lastFrame;
    public int stepWidth;
    public boolean firstFrame;

    public TrackController() {
        maxIndex = -1;
        lastSlot = -1;
        lastFrame = -1;
        firstFrame = true;
        lastCursorPos = -1;
        mode = 0;
        direction = 1;
        state = -1;
        pending = new int[3];

        // With every slot at -1, a fresh controller's init starts the cursor at 0.
        for (int index = 0; index < pending.length; index++) {
            pending[index] = -1;
        }
    }

    private void resetCursor(int position, boolean forward) {
        if (forward) {
            // Forward mode scales the position, shifted left 16 bits, by 3 and 2 through
            // FixedMath; otherwise the shifted position is the time scale.
            cursor.setTimeScale(FixedMath.divideBy(2, FixedMath.multiply(3, FixedMath.shiftLeft(position, 16))));
        } else {
            cursor.setTimeScale(FixedMath.shiftLeft(position, 16));
        }

        cursor.resume();

        // Every lane cursor is rewound to time 0 and paused, the list is hidden, and delayTicks is
        // cleared so a pending automatic lane restart cannot fire.
        for (int idx = 0; idx < laneCount; idx++) {
            cursors[idx].time = 0;
            cursors[idx].onChange(0, 0);
            cursors[idx].pause();
        }

        setPaused(false);
        delayTicks = 0;
    }

    private void setPaused(boolean paused) {
        list.rightScroll.setVisible(paused);
        list.leftScroll.setVisible(paused);
        list.setVisible(paused);

        // Showing the list also broadcasts 100 and places the scroll arrows; hiding broadcasts
        // 101.
        if (paused) {
            list.broadcast(list, 100, 0);
            applyLaneConfig();
        } else {
            list.broadcast(list, 101, 0);
        }
    }

    private void initSlice(int slice, int lane) {
        StreamReader reader = tile.reader;
        // Reads with index -1 continue from readIndex, so the step count and the objects after it
        // are taken in sequence from the slice base.
        reader.readIndex = sliceBase(slice);
        int count = reader.getInt(-1);
        Group group;

        if (count > 0) {
            stepData = new FrameTable[count];

            for (int idx = 0; idx < count; idx++) {
                stepData[idx] = FrameTable.asFrameTable(reader.getObject(-1));
            }

            stepCount = count;
            cursors[lane] = EntityGroup.asEntityGroup(reader.getObject(67));
            layers[lane] = Group.asGroup(reader.getObject(68));
            group = Group.asGroup(reader.getObject(69));
        } else {
            cursors[lane] = EntityGroup.asEntityGroup(reader.getObject(-1));
            layers[lane] = Group.asGroup(reader.getObject(-1));
            group = Group.asGroup(reader.getObject(-1));
        }

        group.setContainer(rootLayer);
        layers[lane].setContainer(rootLayer);
        laneRenderers[lane] = new NinePatchRenderer(group, stepData[0]);
        cursors[lane].register();
        cursors[lane].time = 0;
        cursors[lane].onChange(0, 0);
        cursors[lane].pause();
        // The list's child 1 is moved into the lane layer; release puts it back into the list.
        laneSprites[lane] = (IndexedSprite)list.childAt(1);
        laneSprites[lane].setContainer(layers[lane]);
        laneSprites[lane].moveToBack();
    }

    private void applyLaneConfig() {
        int left = 0;

        if (laneCount > 1) {
            int top;
            int right;

            // Only multi-lane setups move the arrows: lane 0 puts the right arrow at (64,61) and
            // the left at (64,189); other lanes use (0,0) and (0,189).
            if (laneIndex == 0) {
                top = 61;
                right = 64;
                left = 64;
            } else {
                top = 0;
                right = 0;
            }

            list.rightScroll.setLocation((short)right, (short)top);
            list.leftScroll.setLocation((short)left, (short)189);
        }
    }

    private void resetTo(int position) {
        resetCursor(position, false);
    }

    private void setPending(int lane, int value) {
        // Callers pass the track mode, which laneSlot maps to a pending index.
        pending[laneSlot(lane)] = value;
    }

    private int sliceBase(int slice) {
        // Slice 0 starts at 56 in mode 12 and at 65 otherwise; any other slice starts at 70.
        return slice == 0 ? mode == 12 ? 56 : 65 : 70;
    }

    private void startLane(int lane) {
        cursors[lane].resume();
        // Lane cursors start at time 100, and state 2 waits until the lane passes 150.
        cursors[lane].time = 100;
        cursors[lane].onChange(100, 0);

        if (lane == 0) {
            GameMain.instance().getTimedEffects().activate(0, rootLayer.container, layers[0]);
            // While the controller is idle, onChange counts these 3000 down and calls startLane(0)
            // again, which resets the count, so lane 0 replays every 3000 of elapsed time.
            delayTicks = 3000;
        }

        laneIndex = lane;
    }

    private int paramOffsetFor(int trackMode) {
        int result = -1;

        // Modes 12 and 17 read parameters from offset 0, mode 9 from 37; any other mode gets -1.
        if (trackMode != 12 && trackMode != 17) {
            if (trackMode == 9) {
                result = 37;
            }
        } else {
            result = 0;
        }

        return result;
    }

    private int pendingFor(int trackMode) {
        return pending[laneSlot(trackMode)];
    }

    private static int laneSlot(int trackMode) {
        return trackMode == 12 ? 0 : trackMode == 17 ? 1 : 2;
    }

    public final void release() {
        // A null tile means init has not run or release already did, so the call does nothing.
        if (tile != null) {
            int count = list.getItemCount();

            for (int idx = 0; idx < count; idx++) {
                ToggleCell card = list.getItem(idx);

                if (card.active) {
                    // Each active card gets back the sprite init moved onto its slot layer.
                    slotSprites[indexMap[idx]].setContainer(card);
                }
            }

            rootLayer.setContainer((Group)null);
            rootLayer = null;
            cursor.unregister();
            cursor = null;

            for (int idx = 0; idx < laneCount; idx++) {
                if (cursors[idx] != null) {
                    cursors[idx].unregister();
                    cursors[idx] = null;
                }

                if (laneRenderers[idx] != null) {
                    laneRenderers[idx].release();
                    laneRenderers[idx] = null;
                }

                if (laneSprites[idx] != null) {
                    laneSprites[idx].setContainer(list);
                }
            }

            indexMap = null;
            stepData = null;
            dotFrames = null;
            slotSprites = null;
            cursors = null;
            layers = null;
            laneRenderers = null;
            laneSprites = null;
            // The state fields go back to their constructor values so init can run again; pending
            // is kept, so the next init starts at endPos if beginTrack recorded a position.
            lastSlot = -1;
            lastFrame = -1;
            firstFrame = true;
            state = -1;
            TileCache.releaseTile(tile);
            tile = null;
            unregister();
        }
    }

    public final void beginTrack(int position) {
        resetCursor(position, true);
        setPending(mode, position);
        state = -1;
    }

    @Override
    public final void onChange(int time, int elapsed) {
        if (state != -1) {
            // If the cursor moved more than one stride since the last call in the travel
            // direction, it is snapped to targetX.
            if ((cursor.time - lastCursorPos) * direction > stride) {
                cursor.onChange(targetX, 0);
                cursor.time = targetX;
            }

            if (mode == 12) {
                // Rounds to the nearest slot, so with baseX 10 and stride 20, time 29 gives slot
                // 1. Braking and backward moves keep lastSlot.
                int targetSlot = (cursor.time + stride / 2 - baseX) / stride;

                // The slot is capped at maxIndex. A slot ahead of lastSlot in the travel direction
                // is also replaced by lastSlot, so the shown frame does not run ahead of the
                // chosen slot.
                if (targetSlot > maxIndex) {
                    targetSlot = maxIndex;
                } else if (targetSlot < 0 || state == 1 || (targetSlot - lastSlot) * direction > 0) {
                    targetSlot = lastSlot;
                }

                int frame = slotSprites[targetSlot].index;

                if (frame != lastFrame) {
                    // Before the first completed run, frame changes are recorded but not
                    // broadcast; state 2 sends the first 102.
                    if (!firstFrame) {
                        list.broadcast(list, 102, frame);
                    }

                    lastFrame = frame;
                }
            }

            // Remaining travel toward targetX, positive until it is reached: targetX 130, time
            // 120, direction 1 gives 10.
            int distance = (targetX - cursor.time) * direction;

            // seekTo set targetX one speed past the slot, so reversing and subtracting speed aims
            // at the slot itself. Example: baseX 10, stride 20, slot 3 gives 70; with speed 15 the
            // overshoot is 85, then targetX goes back to 70.
            if (state == 0 && distance <= 0) {
                direction = -direction;
                targetX += speed * direction;
                cursor.setTimeScale(FixedMath.divideBy(accel, FixedMath.shiftLeft(direction, 16)));
                state = 1;
            } else if (state == 1) {
                if (distance > 0) {
                    // The scale stays accel until within speed of the slot, then moves linearly
                    // toward stepWidth. Example: speed 15, accel 4, stepWidth 1, distance 5 gives
                    // 4 + 10 * (1 - 4) / 15 = 2.
                    int blend = distance >= speed ? accel : accel + (speed - distance) * (stepWidth - accel) / speed;
                    cursor.setTimeScale(FixedMath.divideBy(blend, FixedMath.shiftLeft(direction, 16)));
                } else {
                    cursor.time = targetX;
                    cursor.onChange(targetX, 0);
                    cursor.pause();

                    if (laneCount > 0) {
                        int lane;

                        // Lane 1 is used when the selected item's slot number is 14, otherwise
                        // lane 0.
                        if (list.getItem(list.selectedIndex).slotNumber == 14) {
                            lane = 1;
                        } else {
                            lane = 0;
                        }

                        if (hasBonus) {
                            ((IndexedSprite)layers[lane].childAt(1)).setIndex(dotFrames[lastSlot] - 1);
                        }

                        int frame = slotSprites[lastSlot].index;
                        laneSprites[lane].setIndex(frame);

                        // Mode 17 forces stepCount to 1, so only single-lane modes with several
                        // step tables reskin renderer 0.
                        if (stepCount > 1) {
                            laneRenderers[0].setSkin(stepData[frame]);
                        }

                        startLane(lane);
                        state = 2;
                    }
                }
            } else if (state == 2 && cursors[laneIndex].time > 150) {
                if (firstFrame) {
                    list.broadcast(list, 102, lastFrame);
                    firstFrame = false;
                }

                setPaused(true);
                state = -1;
            }

            // Stored for the next call's one-stride jump check.
            lastCursorPos = cursor.time;
        } else if (delayTicks > 0) {
            delayTicks -= elapsed;

            if (delayTicks <= 0) {
                startLane(0);
            }
        }
    }

    public final void init(int mode, Group parentLayer, SelectableList list) {
        tile = TileCache.acquireTile(2850903);
        this.list = list;
        this.mode = mode;
        int count = list.getItemCount();
        indexMap = new int[count];
        dotFrames = new int[count];
        int nodeIndex = 0;

        // Modes 12 and 17 number in reverse: with three active items, item 2 becomes node 0 and
        // item 0 node 2.
        for (int idx = 0; idx < count; idx++) {
            int target;

            if (mode != 12 && mode != 17) {
                target = idx;
            } else {
                target = count - idx - 1;
            }

            indexMap[target] = nodeIndex;

            if (list.getItem(target).active) {
                short kind = list.getItem(target).slotNumber;

                if (kind == 0) {
                    dotFrames[nodeIndex] = 1;
                } else if (kind == 18) {
                    dotFrames[nodeIndex] = 3;
                } else {
                    dotFrames[nodeIndex] = 5;
                }

                nodeIndex++;
            }
        }

        StreamReader reader = tile.reader;
        rootLayer = Group.asGroup(reader.getObject(74));
        rootLayer.setContainer(parentLayer);
        rootLayer.moveToFront();
        // The mode's offset selects the parameter block; the values after it are read in sequence.
        reader.readIndex = paramOffsetFor(mode);
        baseX = reader.getInt(-1);
        stride = reader.getInt(-1);
        int tail = reader.getInt(-1);
        speed = reader.getInt(-1);
        accel = reader.getInt(-1);
        stepWidth = reader.getInt(-1);
        cursor = EntityGroup.asEntityGroup(reader.getObject(-1));
        hasBonus = reader.getBoolean(-1);
        slotSprites = new IndexedSprite[nodeIndex];
        // Slot layers follow the parameters, one per node at baseIndex + slot.
        int baseIndex = reader.readIndex;

        for (int idx = 0; idx < count; idx++) {
            ToggleCell card = list.getItem(idx);

            if (card.active) {
                int slot = indexMap[idx];
                Group slotLayer = Group.asGroup(reader.getObject(baseIndex + slot));
                slotLayer.setContainer(rootLayer);
                slotSprites[slot] = (IndexedSprite)card.childAt(1);
                slotSprites[slot].setContainer(slotLayer);
                slotSprites[slot].moveToBack();
                ((IndexedSprite)slotLayer.childAt(1)).setIndex(dotFrames[slot]);
            }
        }

        if (mode == 17) {
            laneCount = 2;
        } else {
            laneCount = 1;
        }

        cursors = new EntityGroup[laneCount];
        layers = new Group[laneCount];
        laneRenderers = new NinePatchRenderer[laneCount];
        laneSprites = new IndexedSprite[laneCount];

        if (mode == 17) {
            initSlice(0, 0);
            initSlice(1, 1);
            stepCount = 1;
            list.moveToFront();
        } else {
            initSlice(0, 0);
        }

        // Example: baseX 10, stride 20, four nodes and tail 5 give endPos 10 + 3 * 20 + 5 = 75.
        endPos = baseX + ((nodeIndex - 1) * stride + tail);
        maxIndex = nodeIndex - 1;
        int startPos;

        if (pendingFor(mode) == -1) {
            startPos = 0;
        } else {
            startPos = endPos;
        }

        cursor.register();
        cursor.time = startPos;
        cursor.onChange(startPos, 0);
        cursor.pause();
        lastCursorPos = startPos;
        // The list stays hidden and non-interactive until state 2 reveals it.
        list.interactive = false;
        setPaused(false);
        register();
    }

    public final void seekTo(int item) {
        // Ignored before init and after release; a target equal to lastSlot is ignored too.
        if (cursor != null) {
            int index = indexMap[item];

            if (lastSlot != index) {
                int time = cursor.time;
                int target = baseX + stride * index;
                direction = target > time ? 1 : -1;
                targetX = speed * direction + target;
                // The time scale is set to the direction shifted left 16 bits, so its sign follows
                // the travel direction.
                resetTo(direction);
                state = 0;
                lastSlot = index;
            }
        }
    }

    public final boolean isAtEnd() {
        // With no pending value the cursor started at 0, so the end is time 0 or below; otherwise
        // it started at endPos and must be at or past it.
        return pendingFor(mode) == -1 ? cursor.time <= 0 : cursor.time >= endPos;
    }
}
