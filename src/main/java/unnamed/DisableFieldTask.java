package unnamed;

public final class DisableFieldTask implements Task
{
	private InputField state;

	public final void setState(InputField value)
	{
		if (state != value) state = value;
	}

	public final void execute() throws Exception
	{
		state.setEnabled(false);
	}

	public final void onTick(long currentTick) throws Exception
	{

	}
}
