/*
 * A checked exception built from either a message or a wrapped cause, with a static helper that
 * renders a throwable's stack trace as text.
 */
package com.mm.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MMException extends Exception
{
	public MMException(String msg)
	{
		super(msg);
	}

	public MMException(Throwable t)
	{
		super(t);
	}

	//the stack trace of t as text
	public static String getStackTraceInString(Throwable t)
	{
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
