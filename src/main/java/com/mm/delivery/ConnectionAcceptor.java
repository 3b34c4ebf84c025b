/*
 * Binds a ServerSocket to the first port in an inclusive range that accepts it, then runs a daemon
 * thread that passes every accepted socket to the coordinator until the socket is closed.
 */
package com.mm.delivery;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

/**
 * Listens on the first free port in the range and hands each incoming connection to the coordinator.
 */
public class ConnectionAcceptor extends Thread
{
	private static Logger logger = Logger.getLogger(ConnectionAcceptor.class);

	private final PeerCoordinator coordinator;
	private final ServerSocket server;

	ConnectionAcceptor(PeerCoordinator coordinator, int portBegin, int portEnd)
	{
		super("ConnectionAcceptor");
		this.coordinator = coordinator;
		ServerSocket socket = null;
		// Ports are tried in ascending order; the loop stops once a bind succeeds because socket
		// is then non-null.
		for(int port = portBegin; port <= portEnd && socket == null; port++)
			try
			{
				socket = new ServerSocket(port);
			}
			catch(IOException e)
			{
				logger.debug("port " + port + ": " + e);
			}
		if(socket == null)
			throw new IllegalStateException("no free port in " + portBegin + "-" + portEnd);
		server = socket;
		setDaemon(true);
		// Accepting begins inside the constructor, so getPort is valid as soon as the object
		// exists.
		start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void run()
	{
		try
		{
			// Ends only when accept throws, such as after halt closes the socket.
			while(true)
				coordinator.addConnection(server.accept());
		}
		catch(IOException e)
		{
			logger.debug("acceptor stopped: " + e);
		}
	}

	public void halt()
	{
		try
		{
			server.close();
		}
		catch(IOException e)
		{
			logger.debug(e);
		}
	}
}
