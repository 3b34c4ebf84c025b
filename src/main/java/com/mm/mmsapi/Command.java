/*
 * Base of every command and response exchanged as serialized Java objects. Subclasses supply a
 * name, a numeric type and a text line, and getCommand reads the next one from an object stream.
 */
package com.mm.mmsapi;

public abstract class Command implements java.io.Serializable 
{
	protected String cmdName;

	protected java.util.ArrayList cmdArgs;

	public abstract String getCmdName();

	public abstract int getCmdType();

	public abstract String getCmdLine();

	public abstract boolean equals(Object other);
    
	public static Command getCommand(java.io.ObjectInputStream ois) throws MMCmdRetrieveException 
	{
		Command command = null;

		// An existing stream filter is kept; otherwise the trailing !* rejects any class not
		// listed, which surfaces as InvalidClassException.
		try 
		{
			// only the classes that commands are made of are read from the stream
			if(ois.getObjectInputFilter() == null)
				ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter(
					"com.mm.mmsapi.*;java.lang.Object;java.lang.String;java.lang.Integer;java.lang.Number;java.util.HashMap;java.util.Map$Entry;java.util.ArrayList;!*"));
			// An object that is not a Command fails the cast and is wrapped the same way as the
			// stream errors.
			command = (Command)ois.readObject();
		} 
		catch(java.lang.ClassNotFoundException e) 
		{
			throw(new MMCmdRetrieveException(e));
		}
		catch(java.io.InvalidClassException e) 
		{
			throw(new MMCmdRetrieveException(e));
		}
		catch(java.io.StreamCorruptedException e) 
		{
			throw(new MMCmdRetrieveException(e));
		}
		catch(java.io.OptionalDataException e) 
		{
			throw(new MMCmdRetrieveException(e));
		}
		catch(java.io.IOException e) 
		{
			throw(new MMCmdRetrieveException(e));
		}
		catch(java.lang.ClassCastException e) 
		{
			throw(new MMCmdRetrieveException(e));
		}

		return command;
	}
}
