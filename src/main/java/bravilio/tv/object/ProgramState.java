/*
 * Wraps a ProgramData with a flag saying whether it falls today; the program starts null and the
 * flag false until the setters run.
 */
package bravilio.tv.object;

public class ProgramState {
	
	private boolean is_today;
	private ProgramData program_info;
	
	public ProgramState()
	{
		
	}
	
	public void setIsToday(boolean is_today)
	{
		this.is_today = is_today;
	}
	
	public void setProgram(ProgramData program)
	{
		this.program_info = program;
	}
	
	public boolean isToday()
	{
		return this.is_today;
	}
	
	public ProgramData getProgramInfo()
	{
		return this.program_info;
	}
	
	
	

}
