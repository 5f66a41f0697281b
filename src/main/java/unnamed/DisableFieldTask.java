/*
 * Task that disables its assigned input field when executed; setField must come first.
 */
package unnamed;

public final class DisableFieldTask implements Task
{
	private InputField field;

	public final void setField(InputField value)
	{
		if (field != value) field = value;
	}

	public final void execute() throws Exception
	{
		field.setEnabled(false);
	}

	public final void onTick(long currentTick) throws Exception
	{

	}
}
