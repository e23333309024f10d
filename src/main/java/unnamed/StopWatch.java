/*
 * One shared clock per GameContext that counts milliseconds since creation, leaving out every span
 * between start and the next stop; while such a span is open, getElapsed holds the value it had at
 * start.
 */
package unnamed;

public final class StopWatch {
    private void startAt(int time)
    {
        if (isStopped())
        {
            this.startedAt = time;
        }
    }

    public static StopWatch getInstance()
    {
        GameContext context = GameContext.getInstance();
        if (context.stopWatch == null)
        {
            context.stopWatch = new StopWatch();
        }
        return context.stopWatch;
    }

    private boolean isStopped()
    {
        return this.startedAt == -1;
    }

    public final void start()
    {
        startAt(GameRoot.nowMillis());
    }

    public final void stop()
    {
        if (!isStopped())
        {
            // Created at 1000, started at 5000 and stopped at 7000, the base moves to 3000, so
            // getElapsed at 9000 gives 6000.
            this.elapsedMillis += GameRoot.nowMillis() - this.startedAt;
            this.startedAt = -1;
        }
    }

    public final int getElapsed()
    {
        return isStopped() ? GameRoot.nowMillis() - this.elapsedMillis : this.startedAt - this.elapsedMillis;
    }

    public int startedAt;
    public int elapsedMillis;

    public StopWatch()
    {
        this.startedAt = -1;
        this.elapsedMillis = GameRoot.nowMillis();
    }
}
