/*
 * A timed summary card that lists every level from the game's progress in a board layout. For each
 * checked level, it binds a packed-frame sprite into list 18 of the owner's sprite board. acquire
 * gets the resource tile and a fresh layout, load reads the background and card list and
 * initialises the layout, and start fills the labels and pages. onStart and dispose release the
 * pages again. pages and pageCount are shared between start and releasePages.
 */
package unnamed;

public final class RunSummary extends TimedEffect
{
  public CardList summaryBox;
  public TileHandle resourceHandle;
  public BoardLayout boardLayout;
  public int pageCount;
  public Group background;
  public PackedFrame[] pages = null;

  public RunSummary(PlayScene screen, WidgetHandle startBox, WidgetHandle endBox)
  {
    super(screen, startBox, endBox);
    index = 1;
    duration = 0;
  }

  private void releasePages()
  {
    // Pages are freed only while settings report 18 loaded; otherwise pages and pageCount are left
    // untouched.
    if (settings.isLoaded((byte) 18))
    {
      SpriteBoard board = owner.spriteBoard;
      if (board != null)
      {
        board.clearAndRelease((byte) 18);
        board.removeList((byte) 18);
      }
      for (int i = 0; i < pageCount; i++)
        pages[i] = null;
      pages = null;
      pageCount = 0;
    }
  }

  @Override
  public final void begin()
  {
    summaryBox.attachToStage();
    background.setVisible(true);
    // Slot 18 is shown only when start created at least one page.
    if (pageCount > 0) settings.showSlot((byte) 18);
    super.begin();
  }

  @Override
  public final void start(boolean resumeRequested)
  {
    LevelProgress progress = GameMain.instance().getProgress();
    StreamReader  reader   = resourceHandle.reader;
    int           levelCount  = progress.count;
    Group         group    = Group.asGroup(reader.getObject(2));
    // The layout gets one row per level in progress.count, built into group object 2 of the
    // resource reader.
    boardLayout.build(group, (short) levelCount, (byte) 0, (byte) 2, (byte) 0, summaryBox);
    SpriteBoard        board    = owner.spriteBoard;
    short[]       pixels   = null;
    // pageCount, the number of marked levels, sizes both the pages array and list 18. The loop
    // below fills one page per checked level, in level order.
    pageCount                = progress.countMarked();
    if (pageCount > 0)
    {
      pixels = CurveTable.castShorts(reader.getObject(3));
      // List 18 is created with 350 * 4 = 1400 and pageCount entries.
      board.addList((byte) 18, 350 * 4, pageCount);
      pages = new PackedFrame[pageCount];
      for (int index = 0; index < pages.length; index++)
        pages[index] = null;
    }
    // pageIndex advances only for checked levels, so pages are packed. With levels 0 to 4 and only
    // 1 and 3 checked, pages[0] binds level 1 and pages[1] binds level 3.
    int pageIndex = 0;
    for (int level = 0; level < levelCount; level++)
    {
      int key = progress.getKey(level);
      boardLayout.setLabelText(level, key);
      boardLayout.setLabelSuffix(level, progress.getResult(level));
      boolean checked  = progress.isChecked(level);
      boardLayout.setItemVisible(level, checked);
      if (checked)
      {
        pages[pageIndex] = new PackedFrame();
        // Every page is bound with the same pixel data, read from object 3.
        SpriteBoard.bindSprite(pages[pageIndex], boardLayout.getItem(level), pixels, 5);
        board.addToList(pages[pageIndex], (byte) 18, 0, 350 * 4);
        pageIndex++;
      }
    }
    startBox.setText(TimeText.getTextForKind(3));
    startBox.setSlot(5);
    endBox.setText(TimeText.getText(2, -2144239522));
    endBox.setSlot(3);
    super.start(resumeRequested);
  }

  @Override
  public final void stop()
  {
    // Stopping clears the layout's rows before the base stop.
    boardLayout.clear();
    super.stop();
  }

  @Override
  public final void load()
  {
    super.load();
    StreamReader reader = resourceHandle.reader;
    background   = Group.asGroup(reader.getObject(0));
    summaryBox  = CardList.asCardList(reader.getObject(1));
    boardLayout.init();
  }

  @Override
  public final void onStart()
  {
    super.onStart();
    background.setVisible(false);
    // Once the effect starts, the background is hidden and the pages built by start are released.
    releasePages();
  }

  @Override
  public final void dispose()
  {
    // A second release after onStart loops zero times, because pageCount was reset to 0.
    releasePages();
    if (background != null)
    {
      background.setContainer(null);
      background = null;
    }
    if (boardLayout != null)
    {
      boardLayout.release();
      boardLayout = null;
    }
    if (resourceHandle != null) TileCache.releaseTile(resourceHandle);
    super.dispose();
  }

  @Override
  public final boolean isLoaded()
  {
    // Loaded only after a resource handle exists and reports loaded.
    return resourceHandle != null && resourceHandle.isLoaded() && super.isLoaded();
  }

  @Override
  public final void update()
  {
    super.update();
    background.setContainer(foregroundSprite);
  }

  @Override
  public final void acquire()
  {
    super.acquire();
    resourceHandle = TileCache.acquireTile(262152);
    // A new layout is created on each acquire and released in dispose.
    boardLayout = new BoardLayout();
    boardLayout.acquire();
  }
}
