package me.pelvatro.EmergencyDowntime;

public class EmergencyDowntimeCheck 
{
	
	public static boolean DowntimeFull = false;
	
	/**
	 * Overwrites the shared flag with status; the result is always true.
	 */
	public static boolean IsServerOnDowntimeFull(boolean status)
	{
		DowntimeFull = status;
		return true;
	}
	
	public static boolean IsServerAlreadyOnDowntime()
	{
		return DowntimeFull;
	}
}
