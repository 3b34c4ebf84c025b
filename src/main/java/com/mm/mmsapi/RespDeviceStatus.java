/*
 * Reports a network address and port, together with the OS name and Java version of the JVM that
 * built it. Its text line is the command name alone.
 */
package com.mm.mmsapi;

/**
 * 
 * Device status response
 */
public class RespDeviceStatus extends Command 
{
	public static final long serialVersionUID = 975L; 

	public static final String CMD_NAME = Constants.RESP_DEV_STATUS;
	public static final int CMD_TYPE = Constants.RESP_I_DEV_STATUS;

	private byte address[];
	private int port;
	private String os_name;
	private String java_version;

	//##############################################################################//

	public RespDeviceStatus(byte[] address, int port) 
	{
		super();
		this.address = address;
		this.port = port;
		//these will give details about OS/Java Version etc.
		this.os_name = System.getProperty("os.name");
		this.java_version = System.getProperty("java.version");
	}

	//##############################################################################//

	public byte[] getAddress() {
		return this.address;
	}

	public int getPort() {
		return port;
	}

	public String getOsName() {
		return this.os_name;
	}
	
	public String getJavaVersion() {
		return this.java_version;
	}
	
	//##############################################################################//

	@Override
	public String getCmdName() 
	{
		return CMD_NAME;
	}

	@Override
	public int getCmdType() 
	{
		return CMD_TYPE;
	}

	@Override
	public String getCmdLine() 
	{
		// No fields are included in the text form.
		return CMD_NAME;
	}

	//##############################################################################//

	@Override
	public boolean equals(Object other) 
	{
		if(other instanceof RespDeviceStatus) 
		{
			RespDeviceStatus alter = (RespDeviceStatus)other;
			// Only the address bytes, compared by content, and the port decide equality; OS name
			// and Java version are ignored.
			if(java.util.Arrays.equals(alter.address, this.address) && 
				alter.port == this.port)
			{
				return true;
			}
			else
				return false;
		}
		else
		{
			return false;
		}
	}

	//##############################################################################//

}
