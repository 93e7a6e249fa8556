/*
 * Serializable record of one clock app choice: display label, launcher activity class name and
 * package. Utility.getClockList creates these, and ShortcutClockAdapter reads clockName and
 * clockPackage directly through the public fields.
 */
package upper.duper.widget.sc.lib.clock;

import java.io.Serializable;

public class ShortcutClockBean implements Serializable
{
	private static final long serialVersionUID=1L;
	public String clockClassName;
	public String clockName;
	public String clockPackage;

	public String getClockClassName()
	{
		return clockClassName;
	}

	public void setClockClassName(String clockClassName)
	{
		this.clockClassName=clockClassName;
	}

	public String getClockName()
	{
		return clockName;
	}

	public void setClockName(String clockName)
	{
		this.clockName=clockName;
	}

	public String getClockPackage()
	{
		return clockPackage;
	}

	public void setClockPackage(String clockPackage)
	{
		this.clockPackage=clockPackage;
	}
}
