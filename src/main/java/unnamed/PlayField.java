/*
 * Holds one player's board as 40 rows of 10 cell slots and carries out what happens after pieces
 * move. It builds a bitmask of full rows, styles and releases those rows, collapses the cells
 * above them and shifts pieces between rows. Pieces come from two pools, one for shape -2 and one
 * for every other shape, and cells taken off pieces wait in removedCells until releaseEmptyPieces.
 * topRow is the smallest row index known to hold cells, and most scans run from it to row 39.
 * findPath runs a cheapest-first search over the occupied cells of rows 20 to 39.
 * collapseClearedRows relies on fullRowMask having been set by finishSettling or refreshMask, and
 * it resets the host's linesPending.
 */
package unnamed;

public final class PlayField
{
    /**
     * Indexed [row][column]. Each findPath call rebuilds rows 20 to 39, one node per occupied and
     * matching cell; rows 0 to 19 stay null from the constructor.
     */
    public PathNode[][] pathNodes;
    public BoardRow[] rows;
    /**
     * Row y is bit y - 16, so rows 16 to 39 fit in bits 0 to 23, and row 39 is 0x800000.
     */
    public int fullRowMask;
    public PlayerField host;
    public PieceFactory blockPieces;
    public PieceFactory shapePieces;
    /**
     * Cells detached by removeCell wait here until releaseEmptyPieces empties the list.
     */
    public ObjectList removedCells;
    /**
     * Only lowered by placeCell, recomputed by findTopRow, and moved one step by collapseAbove and
     * pushTopRow. 40 means no row is known to hold cells.
     */
    public int topRow;

    public PlayField(PlayerField host)
    {
        this.pathNodes = null;
        this.rows = null;
        // 40 is also the value findTopRow returns for an empty board.
        this.topRow = 40;

        this.host = host;

        this.blockPieces = new PieceFactory();
        this.shapePieces = new PieceFactory();
        this.removedCells = new ObjectList();

        int[] dims = {40, 10};
        this.pathNodes = new PathNode[dims[0]][dims[1]];
        this.rows = new BoardRow[40];

        int y = 0;
        do
        {
            this.rows[y] = new BoardRow();

            int x = 0;
            do
            {
                this.pathNodes[y][x] = null;
                x++;
            } while ((x) < 10);
            y++;
        } while ((y) < 40);
    }

    /**
     * Returns the lowest-cost non-null entry among the first count slots and nulls its slot
     * so it is not picked again. If every slot is null it returns null and clears slot 0.
     */
    private PathNode pollClosest(PathNode[] nodes, int count)
    {
        PathNode bestNode = null;
        int bestIndex = 0;

        for (int i = 0; i < count; i++)
        {
            if (nodes[i] != null)
            {
                if (bestNode == null)
                {
                    bestIndex = i;
                    bestNode = nodes[i];
                }
                else if (nodes[i].isCheaperThan(bestNode))
                {
                    bestIndex = i;
                    bestNode = nodes[i];
                }
            }
        }

        nodes[bestIndex] = null;
        return bestNode;
    }

    /**
     * Moves each cell of the piece between row slot sets. When dy is non-zero a cell moves
     * from its row to the row above; a cell at row 40 or below has no row to move into and is
     * hidden instead.
     */
    private void shiftPieces(Piece piece, int dx, int dy)
    {
        boolean advance = dy != 0;
        Mover movableBlock = piece.getCells();

        while (movableBlock != null)
        {
            // The successor is saved before the cell is moved or hidden, so the walk does not
            // depend on the cell's links afterwards.
            Mover movableBlockNext = movableBlock.nextNode;
            int blockRow = movableBlock.row;

            if (advance)
            {
                if (blockRow < 40)
                {
                    // Moves the cell into the slots of the row with index one lower, offset by dx
                    // and dy.
                    this.rows[blockRow].moveSlot(this.rows[blockRow - 1], movableBlock, dx, dy);
                }
                else
                {
                    if (piece.isClear(movableBlock.cellIndex, 0, -1))
                    {
                        this.clearCell(39, movableBlock.col);
                    }
                    movableBlock.act((byte) 13, false);
                    movableBlock.sprite.setVisible(false);
                }
            }
            else
            {
                // With dy zero, the cell stays in its own row's slots and is shifted only by dx.
                this.rows[blockRow].moveSlot(this.rows[blockRow], movableBlock, dx, dy);
            }

            movableBlock = movableBlockNext;
        }
    }

    private void releaseEmpty(PieceFactory pool)
    {
        Piece emptyPiece = pool.first();
        while (emptyPiece != null)
        {
            // The sibling is read before removePiece, so the walk continues even after the piece
            // leaves the pool.
            Piece siblingPiece = emptyPiece.sibling;
            if (emptyPiece.getCells() == null)
            {
                this.host.removePiece(emptyPiece);
            }

            emptyPiece = siblingPiece;
        }
    }

    private void applyCellStyle(boolean tSpin, int startRow, int rowCount)
    {
        boolean backToBack = this.host.backToBack;
        byte from;
        int toAdd;
        
        // The base style depends on the number of rows: 1 row gives 38, 2 give 41, 3 give 47, and
        // 4 give 50, or 54 after a back-to-back clear. Any other count gives -1.
        switch (rowCount)
        {
            case 1:
                from = 38;
                toAdd = 1;
                break;
            case 2:
                from = 41;
                toAdd = 2;
                break;
            case 3:
                from = 47;
                toAdd = 0;
                break;
            case 4:
                from = 50;
                toAdd = 0;
                if (backToBack)
                {
                    from = 54;
                }
                break;
            default:
                from = -1;
                toAdd = 0;
                break;
        }

        // With tSpin set the base moves by toAdd, or by twice that after a back-to-back clear; for
        // two rows that is 41 to 43 or 45.
        if (tSpin)
        {
            from = (byte) (from + toAdd);
            if (backToBack)
            {
                from = (byte) (from + toAdd);
            }
        }

        // Styles rows startRow + rowCount down to startRow + 1, and the row with the largest index
        // gets from + rowCount - 1. With three rows, from 47 and startRow 36, row 39 gets 49, row
        // 38 gets 48 and row 37 gets 47.
        for (; rowCount > 0; rowCount--)
        {
            int x = 0;
            do
            {
                Mover block = this.rows[startRow + rowCount].getSlot(x);
                // Cells whose piece is disabled keep their current sprite.
                if (!block.owner.isDisabled())
                {
                    byte style = (byte) (rowCount - 1 + from);
                    block.setSprite(style, BlockSprite.loadImage(style));
                }

                x++;
            } while ((x) < 10);

        }
    }

    public static boolean isReachable(PathNode node)
    {
        // Uses the same reached test that findPath applies to its end node: a node counts as
        // reached only when its next link was set.
        return (node != null && node.next != null);
    }

    // Row masks store row N at bit N - 16.
    private static int countSetBits(int mask, int fromRow, int toRow)
    {
        // Counts the set bits that stand for rows fromRow up to toRow-1. For rows 16 to 39 that
        // means bits 0 to 23.
        int end = toRow - 16;
        int start = fromRow - 16;

        int count = 0;
        // For example, a mask of 0b101 counted from row 16 to row 40 finds bits 0 and 2, giving 2.
        for (int bit = start; bit < end; bit += 1)
        {
            if (((1 << bit) & mask) != 0)
            {
                count += 1;
            }
        }

        return count;
    }

    public static boolean isBitSet(int mask, int row)
    {
        // Rows 16 and below report false. Above that, row y tests bit y - 16, so row 39 tests bit
        // 23.
        if (row <= 16)
        {
            return false;
        }
        else
        {
            return ((1 << (row - 16)) & mask) != 0;
        }
    }

    public static int countRows(int mask)
    {
        // Counts the set bits for rows 16 through 39 of the mask.
        return countRowsFrom(mask, 16);
    }

    /**
     * Scans rows from startRow toward topRow and moves each piece that canDrop allows, using the
     * mode. In mode 3 with the host idle, the piece's cells move one row toward 39 and the row's
     * contents are copied down. In modes 1 and 2, and in mode 3 while busy, the piece takes the
     * host's shift direction. In mode 0 the piece is translated one row toward 0. Returns whether
     * anything moved.
     */
    private boolean resolveClears(int mode, int startRow)
    {
        boolean busy = this.host.isBusy();
        boolean moved = false;
        int y = startRow;

        while (y >= this.topRow)
        {
            BoardRow row = this.rows[y];
            boolean canDown = true;

            // A row is scanned again only after a shift in it succeeded and the row still hasLow.
            // The other branches leave canDown false, so they make one pass per row.
            while (canDown && row.hasLow())
            {
                canDown = false;
                int x = 0;
                do
                {
                    Mover block = row.getSlot(x);
                    if (block != null)
                    {
                        Piece piece = block.owner;
                        if (piece.canDrop(mode == 1))
                        {
                            if (mode == 3 && !busy)
                            {
                                for (Mover cell = piece.getCells(); cell != null; cell = cell.nextNode)
                                {
                                    // Only cells at or above startRow, by index, move down, so the
                                    // piece's cells below the collapsing row stay put.
                                    if (cell.row <= startRow)
                                    {
                                        cell.move(0, 1);
                                    }
                                }
                                piece.moved = true;
                                moved = true;
                            }
                            else if (mode == 3 || mode == 1 || mode == 2)
                            {
                                // The host's direction is cloned, and tryShift must accept it
                                // before any cell changes row. A success rescans the same row.
                                short[] moveDir = ShortPair.clonePair(this.host.getShiftDirection(piece, mode));
                                if (piece.tryShift(ShortPair.getFirst(moveDir), ShortPair.getSecond(moveDir)))
                                {
                                    this.shiftPieces(piece, ShortPair.getFirst(moveDir), ShortPair.getSecond(moveDir));
                                    canDown = true;
                                    moved = true;
                                }
                            }
                            else if (mode == 0)
                            {
                                piece.translate(0, -1);
                                piece.moved = true;
                                moved = true;
                            }
                        }
                    }
                    x++;
                } while (x < 10);

                if (mode == 3 && !busy)
                {
                    // After the pass, row y's contents are copied into row y + 1, the row below.
                    this.rows[y + 1].copyFrom(this.rows[y]);
                }
            }

            y--;
        }

        if (moved)
        {
            // After any move, the flags of rows 39 down to 17 are cleared.
            for (int i = 39; i > 16; i--)
            {
                this.rows[i].clearFlags();
            }
        }
        return moved;
    }

    private static int countRowsFrom(int mask, int fromRow)
    {
        // The upper bound is 40, so row 39, bit 23, is the last row counted.
        return countSetBits(mask, fromRow, 40);
    }

    private void updateTopRow(int row)
    {
        // Only ever lowers topRow, so placing a cell can raise the stack top but never drop it.
        if (row < this.topRow)
        {
            this.topRow = row;
        }
    }

    private void releaseRow(int row)
    {
        // Every cell of the row is released with action 20, then the host is told which row went.
        this.rows[row].releaseAllWith(this.host, (byte) 20);
        this.host.onRowReleased(row);
    }

    private void collapseAbove(int row)
    {
        // Scans from the row just above the cleared one, in mode 3.
        this.resolveClears(3, row - 1);
        if (this.host.isBusy())
        {
            // While the host is busy, topRow is rescanned instead of stepped.
            this.topRow = findTopRow();
        }
        else
        {
            // When the host is idle, the contents have been copied one row down, so the old top
            // row is released and topRow moves one row toward 39.
            this.rows[this.topRow].releaseAll(this.host);
            this.topRow++;
        }
    }

    private void decrementTop()
    {
        // No bounds check; pushTopRow pairs this with a mode 0 move.
        this.topRow -= 1;
    }

    private int findTopRow()
    {
        // Scans only rows 20 to 39, returning the first one that hasLow, or 40 when none does.
        int row = 20;
        while (row < 40)
        {
            if (this.rows[row].hasLow())
            {
                return row;
            }
            row += 1;
        }

        return 40;
    }

    /**
     * Walks rows 39 down to 20 through the mask and tracks runs of consecutive full rows. It
     * returns the longest run, and it styles each run only when dryRun is true.
     */
    public final int countClearableLines(boolean dryRun)
    {
        int remainingLines = this.host.linesPending;
        // Bit 23 holds row 39; shifting left walks the rows upwards.
        int rowMask = this.fullRowMask;
        int maxRun = 0;
        int currentRun = 0;
        int y = 39;
        int iterations = 0;
        int totalCleared = 0;
        do
        {
            if ((0x800000 & rowMask) != 0)
            {
                currentRun += 1;
                totalCleared += 1;
            }
            else if (currentRun > 0)
            {
                if (dryRun)
                {
                    this.applyCellStyle(this.host.tSpin, y, currentRun);
                }

                if (maxRun < currentRun)
                {
                    maxRun = currentRun;
                }

                // Stops early once the full rows seen equal the host's linesPending.
                if (totalCleared == remainingLines)
                {
                    return maxRun;
                }

                currentRun = 0;
            }

            rowMask <<= 1;
            iterations += 1;
            y--;
        } while (iterations != 20);

        return maxRun;
    }

    public final PathNode findPath(int startX, int startY, int endX, int endY)
    {
        // A filter of -1 means any frame matches.
        return findPath(startX, startY, endX, endY, (byte) -1);
    }

    public final PathNode findPath(int startX, int startY, int endX, int endY, byte colorFilter)
    {
        // The start must be occupied. The end must be occupied too, unless it is a wildcard: a
        // negative endX means any column of row endY, and a negative endY means any row of column
        // endX.
        if (this.hasBlockAt(startX, startY) && (endX < 0 || endY < 0 || this.hasBlockAt(endX, endY)))
        {
            boolean byColor = colorFilter != -1;
            // With a filter, the start cell, and a fixed end cell, must both have that frame, or
            // there is no path.
            if (byColor && (colorFilter != this.getRow(startY).getSlot(startX).getFrame() || endX >= 0 && endY >= 0 && colorFilter != this.getRow(endY).getSlot(endX).getFrame()))
            {
                return null;
            }
            else
            {
                // 200 slots, one for each cell of rows 20 to 39.
                PathNode[] nodes = new PathNode[200];
                int nodeCount = 0;

                for (int y = 20; y < 40; y++)
                {
                    for (int x = 0; x < 10; x++)
                    {
                        PathNode cellNode = null;

                        if (this.hasBlockAt(x, y))
                        {
                            Mover currentCell = this.getRow(y).getSlot(x);
                            if (!byColor || (byColor && colorFilter == currentCell.getFrame()))
                            {
                                PathNode node = new PathNode(x, y);
                                cellNode = node;

                                if (x == startX && y == startY)
                                {
                                    // The start is the only node given cost 0, so it is polled
                                    // first.
                                    node.cost = 0;
                                }

                                nodes[nodeCount] = node;
                                nodeCount++;
                            }
                        }

                        // Every slot in rows 20 to 39 is overwritten, so no node from an earlier
                        // search survives.
                        this.pathNodes[y][x] = null;
                        this.pathNodes[y][x] = cellNode;
                    }
                }

                // Runs nodeCount times. Each round takes the cheapest node not yet taken and
                // offers each of its four neighbours cost + 1, recording the current node in the
                // neighbour's next link when that lowers the neighbour's cost.
                for (int remaining = nodeCount; remaining > 0; remaining--)
                {
                    int adjacentColor = 0;
                    PathNode currentNode = this.pollClosest(nodes, nodeCount);
                    int currentX = currentNode.x;
                    int currentY = currentNode.y;

                    for (int i = 0; i < 4; i++)
                    {
                        int tentX = currentX;
                        int tentY = currentY;

                        switch (i)
                        {
                            case 0:
                                // At a board edge, or at row 20 or 39 for vertical steps, the
                                // coordinate stays unchanged, and the check below skips that
                                // direction.
                                if (tentX - 1 >= 0)
                                {
                                    tentX -= 1;
                                }
                                break;
                            case 1:
                                if (tentX + 1 < 10)
                                {
                                    tentX += 1;
                                }
                                break;
                            case 2:
                                if (tentY - 1 >= 20)
                                {
                                    tentY -= 1;
                                }
                                break;
                            case 3:
                                if (tentY + 1 < 40)
                                {
                                    tentY += 1;
                                }
                                break;
                        }

                        if (tentX == currentX && tentY == currentY)
                        {
                            continue;
                        }

                        if (!this.hasBlockAt(tentX, tentY))
                        {
                            continue;
                        }

                        adjacentColor = this.getRow(tentY).getSlot(tentX).getFrame();
                        // Cells of another frame are skipped, which also guarantees that
                        // targetNode below exists.
                        if (byColor && !(byColor && colorFilter == adjacentColor))
                        {
                            continue;
                        }

                        PathNode targetNode = this.pathNodes[tentY][tentX];
                        if (currentNode.cost + 1 < targetNode.cost)
                        {
                            targetNode.cost = currentNode.cost + 1;
                            targetNode.next = currentNode;
                        }
                    }
                }

                boolean canReach = false;
                PathNode endNode = null;

                if (endX < 0)
                {
                    // Takes the first reached node, scanning columns 0 to 9 of row endY.
                    for (int x = 0; x < 10 && !canReach; x++)
                    {
                        endNode = this.pathNodes[endY][x];
                        canReach = (endNode != null && endNode.next != null);
                    }
                }
                else if (endY < 0)
                {
                    // Takes the first reached node, scanning rows 0 to 39 of column endX; rows 0
                    // to 19 only ever hold null.
                    for (int y = 0; y < 40 && !canReach; y++)
                    {
                        endNode = this.pathNodes[y][endX];
                        canReach = (endNode != null && endNode.next != null);
                    }
                }
                else
                {
                    endNode = this.pathNodes[endY][endX];
                    canReach = (endNode.next != null);
                }

                return (!canReach ? null : endNode);
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Shape -2 goes to blockPieces and every other shape to shapePieces; releasePiece must use
     * the same split.
     */
    public final Piece obtainPiece(byte pieceType)
    {
        PieceFactory targetPool = this.shapePieces;
        if (pieceType == -2)
        {
            targetPool = this.blockPieces;
        }
        return targetPool.create(pieceType, this);
    }

    public final Piece copyPiece(Piece otherPiece)
    {
        // Takes a fresh piece of the same shape from the matching pool, then copies the other
        // piece's state into it.
        Piece newPiece = this.obtainPiece(otherPiece.getShape());
        newPiece.copyFrom(otherPiece);
        return newPiece;
    }

    public final void reset()
    {
        // Releases the cells held by both piece pools and by removedCells.
        this.blockPieces.releaseCells();
        this.shapePieces.releaseCells();
        this.removedCells.releaseMovers();
    }

    public final void releaseCell(int row, int col, byte action)
    {
        this.rows[row].removeSlot(col, action);
    }

    public final void placeCell(int row, int col, Mover cell)
    {
        this.rows[row].setSlot(col, cell);
        // Cells of disabled pieces do not move topRow.
        if (!cell.owner.isDisabled())
        {
            this.updateTopRow(row);
        }
    }

    public final void removeCell(Mover block)
    {
        // Detaches the cell from its piece and parks it in removedCells.
        block.owner.cells.remove(block);
        this.removedCells.add(block);
    }

    public final boolean rowHasBlock(int row)
    {
        int x = 0;
        do
        {
            Mover movableBlock = rows[row].getSlot(x);
            // Cells whose piece has shape -2 do not count.
            if (movableBlock != null && movableBlock.owner.getShape() != -2)
            {
                return true;
            }

            x++;
        } while (x < 10);

        return false;
    }

    public final boolean hasBlockAt(int x, int y)
    {
        return this.rows[y].isSet(x);
    }

    public final boolean rowHasBits(int bits, int column, int row)
    {
        // The pattern is shifted left by column before testing, so 0b11 with column 4 becomes
        // 0b110000.
        return this.rows[row].hasAny(bits << column);
    }

    public final int getSpawnColumn()
    {
        return this.host.getSpawnColumn();
    }

    public final BoardRow getRow(int index)
    {
        return this.rows[index];
    }

    public final void recycleIfNeeded(Piece piece)
    {
        // Settles the piece only while the host is busy; otherwise nothing happens.
        if (this.host.isBusy())
        {
            piece.settle();
        }
    }

    public final int buildRowMask()
    {
        int mask = 0;

        for (int y = this.topRow; y < 40; y++)
        {
            if (this.rows[y].isFull())
            {
                int bitPos = y - 16;
                // Rows below 16 have no bit, and the guard keeps the shift from wrapping. For
                // example, row 39 sets 0x800000.
                if (bitPos >= 0)
                {
                    mask |= 1 << bitPos;
                }
            }
        }

        return mask;
    }

    public final void clearCell(int row, int col)
    {
        this.releaseCell(row, col, (byte) -1);
    }

    public final void releasePiece(Piece piece)
    {
        PieceFactory targetPool = this.shapePieces;
        // A null piece goes to shapePieces.remove.
        if (piece != null && piece.getShape() == -2)
        {
            targetPool = this.blockPieces;
        }
        targetPool.remove(piece);
    }

    public final void refreshMask()
    {
        // When the host does not clear full rows, the mask is 0, so collapseClearedRows finds
        // nothing to collapse.
        if (this.host.clearsFullRows())
        {
            this.fullRowMask = this.buildRowMask();
        }
        else
        {
            this.fullRowMask = 0;
        }
    }

    /**
     * The scan always starts at row 39.
     */
    public final boolean movePieces(int mode)
    {
        return this.resolveClears(mode, 39);
    }

    public final void styleClearedRows()
    {
        int lineCount = this.host.linesPending;
        int startRow = 39;
        boolean tSpin = this.host.tSpin;

        // For a t-spin, startRow becomes one above the first full row from topRow, so
        // applyCellStyle styles the next linesPending rows from there.
        if (tSpin)
        {
            for (int i = this.topRow; i < 40; i++)
            {
                if (this.rows[i].isFull())
                {
                    startRow = i - 1;
                    break;
                }
            }

            this.applyCellStyle(tSpin, startRow, lineCount);
        }
        else if (lineCount >= 2 && lineCount <= 4)
        {
            this.countClearableLines(true);
        }

    }

    public final void clearRows()
    {
        for (int y = this.topRow; y < 40; y++)
        {
            // Every full row from topRow to 39 is released, then the host repaints.
            if (this.rows[y].isFull())
            {
                this.releaseRow(y);
            }
        }

        this.host.onRepaint();
    }

    public final void collapseClearedRows()
    {
        for (int y = this.topRow; y < 40; y++)
        {
            // Collapses above each row whose bit is in fullRowMask. The first row comes from
            // topRow as it was at loop start, even though collapseAbove may change topRow.
            if (isBitSet(this.fullRowMask, y))
            {
                this.collapseAbove(y);
            }
        }

        // The pending lines count as consumed here, and the host is put into its animating state.
        this.host.linesPending = 0;
        this.host.setAnimating(true);
    }

    public final void pushTopRow()
    {
        // Lowers topRow by one, then moves the pieces one row toward 0 in mode 0.
        this.decrementTop();
        this.movePieces(0);
    }

    public final boolean raiseRows()
    {
        // Returns true without moving anything if row 0 still hasLow.
        if (this.rows[0].hasLow())
        {
            return true;
        }

        // Otherwise each row from topRow - 1 to 38 takes the contents of the row below it, and the
        // method returns false.
        for (int y = this.topRow - 1; y < 39; y++)
        {
            this.rows[y].copyFrom(this.rows[y + 1]);
        }

        return false;
    }

    public final int getLeftWall()
    {
        return this.host.getLeftWall();
    }

    public final int getRightWall()
    {
        return this.host.getRightWall();
    }

    public final int getFloorRow()
    {
        return this.host.getFloorRow();
    }

    public final void releaseEmptyPieces()
    {
        // Empties the parked cells first, then releases every piece in either pool that has no
        // cells left.
        this.removedCells.clear();

        this.releaseEmpty(this.blockPieces);
        this.releaseEmpty(this.shapePieces);
    }

    public final void finishSettling()
    {
        // topRow is rescanned from rows 20 to 39 before the host is unlocked.
        this.topRow = this.findTopRow();

        this.host.onUnlock();

        if (this.host.canClearRowsNow())
        {
            int mask = this.buildRowMask();
            int count = countRows(mask);

            // Only a non-zero count stores the mask, sets linesPending and asks the host for state
            // 6; otherwise fullRowMask keeps its old value.
            if (count > 0)
            {
                this.fullRowMask = mask;
                this.host.linesPending = count;
                this.host.requestState((byte) 6);
            }
        }
    }
}
