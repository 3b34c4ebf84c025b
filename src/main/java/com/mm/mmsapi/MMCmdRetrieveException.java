/*
 * Raised by Command.getCommand to wrap any failure while reading a command from a stream.
 */
package com.mm.mmsapi;

public class MMCmdRetrieveException extends com.mm.util.MMException 
{
	public MMCmdRetrieveException(String msg) 
	{
		super(msg);
	}
	public MMCmdRetrieveException(Throwable t) 
	{
		super(t);
	}
}
