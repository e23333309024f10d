/*
 * Shows how much of the goal time is left, never below zero. addTime adds delta to the counter and
 * refreshes the text once it reaches 1000, then sets it back to 0. bindTo starts the counter at
 * 1000, so the first call refreshes the text at once.
 */
package unnamed;

public final class TimerWidget extends HudBox
{
	public TimerWidget()
	{
		resId = 2293830;
	}


	public int timer = 1000;
	public WrappedTextField valueText;

	public final void showRemaining(int elapsed)
	{
		int remaining = game.goalScore - elapsed;
		if (remaining < 0)
		{
			remaining = 0;
		}
		valueText.setText(TimeText.formatMinutes(remaining));
	}


	public final void bindTo(PlayScene screen)
	{
		timer = 1000;
		textResId = 7;
		valueText = WrappedTextField.asWrappedTextField(resources.getObject(6));
		super.bindTo(screen);
	}


	public final void addTime(int delta)
	{
		timer += delta;
		if (timer >= 1000)
		{
			timer = 0;
			showRemaining(game.totalScore);
		}
	}
}
