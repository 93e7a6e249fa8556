/*
 * Serializable holder for one calendar app entry: its label, launcher activity class and package.
 * Utility.getCalendarList fills it, and ShortcutCalAdapter reads the public fields directly.
 */
package upper.duper.widget.sc.lib.clock;

import java.io.Serializable;

public class ShortcutCalBean implements Serializable
{
	private static final long serialVersionUID=1L;
	public String calClassName;
	public String calName;
	public String calPackage;

	public String getCalClassName()
	{
		return calClassName;
	}
	public void setCalClassName(String calClassName)
	{
		this.calClassName=calClassName;
	}
	public String getCalName()
	{
		return calName;
	}
	public void setCalName(String calName)
	{
		this.calName=calName;
	}
	public String getCalPackage()
	{
		return calPackage;
	}
	public void setCalPackage(String calPackage)
	{
		this.calPackage=calPackage;
	}
}
