package me.pelvatro.EmergencyDowntime;

public class EmergencyDowntimeCheck 
{
	
	public static boolean DowntimeFull = false;
	
	/**
	 * Overwrites the listener's full downtime flag with status; the result is always true.
	 */
	public static boolean IsServerOnDowntimeFull(boolean status)
	{
		EmergencyDowntimeplayerListener.downtimefull = status;
		return true;
	}
	
	public static boolean IsServerAlreadyOnDowntime()
	{
		return EmergencyDowntimeplayerListener.downtimefull;
	}
}
